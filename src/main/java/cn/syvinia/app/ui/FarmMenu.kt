/*
 * Enumerates the farm menus, each pairing a row id with a display title. The companion gives the
 * main menu order, a lookup from row id back to an entry, and fixed aliases that resolve other
 * names onto existing entries.
 */
package cn.syvinia.app.ui

enum class FarmMenu(
    val rowId: String,
    val title: String
) {
    Mail("farm_mail", "信箱"),
    Fate("farm_fate", "结缘"),
    Realm("farm_menu_realm", "香境"),
    Explore("farm_menu_explore", "寻香"),
    Spirit("farm_menu_spirit", "香灵"),
    Arena("farm_menu_arena", "擂台"),
    Trial("farm_menu_trial", "签运试炼"),
    Storage("farm_menu_storage", "仓库"),
    Drift("farm_menu_drift", "好运"),
    Shop("farm_menu_shop", "商店"),
    Leaderboard("farm_leaderboard", "排行"),
    System("farm_menu_system", "系统");

    companion object {
        /** 主菜单顺序，不含 Trial */
        fun mainMenus(): List<FarmMenu> = listOf(
            Mail,
            Fate,
            Realm,
            Explore,
            Spirit,
            Arena,
            Storage,
            Drift,
            Shop,
            Leaderboard,
            System
        )

        /**
         * Scans entries in declaration order and returns null for an unmatched id;
         * fromRowId("farm_menu_trial") still yields Trial even though mainMenus leaves it out.
         */
        fun fromRowId(rowId: String): FarmMenu? = entries.find { it.rowId == rowId }

        /**
         * field and spiritField both resolve to Realm, order and visitor to Storage, and each
         * returns the same entry on every access.
         */
        val field: FarmMenu
            get() = Realm

        val spiritField: FarmMenu
            get() = Realm

        val order: FarmMenu
            get() = Storage

        val visitor: FarmMenu
            get() = Storage
    }
}
