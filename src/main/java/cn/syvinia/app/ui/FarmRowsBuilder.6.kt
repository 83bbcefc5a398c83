package cn.syvinia.app.ui

import cn.syvinia.app.model.FarmState

class FarmRowsBuilder {

    /**
     * Rows appear in this list order. Mail, fate and leaderboard use literal ids rather than
     * FarmMenu entries. A negative landCount is shown as 0.
     */
    private fun mainMenuRows(state: FarmState, unreadMailCount: Int): List<AccessibleRow> = listOf(
        AccessibleRow("farm_mail", mailTitle(unreadMailCount), "查看庄园公告和领取邮件附件"),
        AccessibleRow("farm_fate", "结缘", "发布和查看结缘信息，审核通过后奖励10钻石"),
        AccessibleRow(FarmMenu.field.rowId, FarmMenu.field.title, "香田${state.landCount.coerceAtLeast(0)}块，种植、收获、切换收获方式"),
        AccessibleRow(FarmMenu.spiritField.rowId, FarmMenu.spiritField.title, "培育、播种、采收、灵田等级"),
        AccessibleRow(FarmMenu.Spirit.rowId, FarmMenu.Spirit.title, "香灵结契和陪伴奖励"),
        AccessibleRow(FarmMenu.Arena.rowId, FarmMenu.Arena.title, "挑战、守擂、战报、奖励"),
        AccessibleRow(FarmMenu.Storage.rowId, FarmMenu.Storage.title, "背包、加工坊、香方、图鉴"),
        AccessibleRow(FarmMenu.order.rowId, FarmMenu.order.title, "今日委托、每日目标、来客委托、故事香帖、好运互助"),
        AccessibleRow(FarmMenu.Drift.rowId, FarmMenu.Drift.title, "打捞、藏宝、投放"),
        AccessibleRow(FarmMenu.visitor.rowId, FarmMenu.visitor.title, "来客接待、来客委托"),
        AccessibleRow(FarmMenu.Shop.rowId, FarmMenu.Shop.title, "购买种子"),
        AccessibleRow("farm_leaderboard", "排行", "查看评分、缘分、金币和钻石榜前十名"),
        AccessibleRow(FarmMenu.System.rowId, FarmMenu.System.title, "个人信息、刷新、礼包码、钻石兑换"),
    )

    /**
     * A count of zero or below gives the plain title. A count of 3 gives "信箱，3封未读信".
     */
    private fun mailTitle(unreadMailCount: Int): String {
        return if (unreadMailCount > 0) "信箱，${unreadMailCount}封未读信" else "信箱"
    }

    private fun farmSummaryRow(state: FarmState): AccessibleRow {
        // A blank nickname falls back to the username
        val displayName = (state.member?.nickname ?: "").ifBlank { state.member?.username ?: "" }
        // Each number is clamped before it is shown: level and expMax to at least 1, the rest to
        // at least 0. A level of 0 and exp of -5/0 read as "等级1，经验0/1". state.gold appears under
        // the 钻石 label.
        return AccessibleRow(
            id = "farm_summary",
            title = "概览：昵称${safe(displayName)}，等级${state.level.coerceAtLeast(1)}，经验${state.exp.coerceAtLeast(0)}/${state.expMax.coerceAtLeast(1)}，金币${state.coins.coerceAtLeast(0)}，钻石${state.gold.coerceAtLeast(0)}，精力${energyText(state)}，评分${state.score.coerceAtLeast(0)}",
            speakInterruptsFocus = true,
        )
    }

    /**
     * Matches a row id to a menu by exact id or prefix. Prefixes ending in ":" are followed by an
     * argument. A row may belong to several menus, and the when must list every FarmMenu value.
     */
    private fun rowBelongsToMenu(id: String, menu: FarmMenu): Boolean {
        return when (menu) {
            FarmMenu.field -> id == "farm_harvest_all" ||
                id == "farm_harvest_mode" ||
                id.startsWith("set_harvest_mode:") ||
                id.startsWith("farm_plant_all_") ||
                id.startsWith("start_fragrance_listen:") ||
                id.startsWith("farm_harvest_") ||
                id.startsWith("farm_speed_land_") ||
                id.startsWith("farm_upgrade_land_")
            FarmMenu.spiritField -> id == "farm_spirit_field" ||
                id.startsWith("cultivate_spirit_field:") ||
                id.startsWith("farm_spirit_plot_") ||
                id.startsWith("plant_spirit_plot:") ||
                id.startsWith("harvest_spirit_plot:")
            FarmMenu.Spirit -> id == "farm_spirit_contract" ||
                id == "farm_aroma_tool_intro" ||
                id.startsWith("farm_aroma_tool_") ||
                id.startsWith("strengthen_aroma_tool:") ||
                id == "farm_medal_intro" ||
                id == "farm_medal_empty" ||
                id.startsWith("farm_medal_") ||
                id.startsWith("upgrade_medal:") ||
                id == "restore_aroma_tool" ||
                id.startsWith("buy_tool_item:") ||
                id.startsWith("sell_tool_item:") ||
                id.startsWith("craft_tool_item:") ||
                id == "bind_spirit_contract" ||
                id == "claim_spirit_companion_reward"
            FarmMenu.Arena -> id == "farm_arena_summary" ||
                id.startsWith("set_arena_defense:") ||
                id.startsWith("challenge_arena_opponent:") ||
                id == "claim_arena_streak_reward" ||
                id == "claim_arena_bounty"
            // Trial matches on prefix alone, so any id starting with "trial_" or "farm_trial_"
            // belongs to it.
            FarmMenu.Trial -> id.startsWith("trial_") || id.startsWith("farm_trial_")
            FarmMenu.Storage -> id == "farm_sell_all" ||
                id.startsWith("farm_seed_inventory") ||
                id.startsWith("farm_crop_inventory") ||
                id.startsWith("farm_processed_inventory") ||
                id.startsWith("farm_aroma_inventory") ||
                id == "farm_aroma_effects" ||
                id == "farm_workshop_empty" ||
                id.startsWith("farm_collect_workshop_") ||
                id.startsWith("farm_start_workshop_") ||
                id.startsWith("craft_aroma:") ||
                id.startsWith("craft_lucky_aroma:") ||
                id.startsWith("use_aroma:") ||
                id.startsWith("claim_collection_bonus:") ||
                id.startsWith("farm_collection_") ||
                id.startsWith("farm_claim_collection_")
            // Drift and visitor ids are repeated here, so those rows pass for both Order and their
            // own menu. "farm_collection_title_path" also matches Storage's "farm_collection_"
            // prefix.
            FarmMenu.order -> id.startsWith("farm_complete_order_") ||
                id.startsWith("complete_story_order:") ||
                id == "farm_refresh_orders" ||
                id == "farm_visitor_orders_empty" ||
                id.startsWith("farm_submit_visitor_order_") ||
                id == "farm_drift_summary" ||
                id == "check_drift_bottles" ||
                id == "pick_order_bottle" ||
                id == "help_order_bottle" ||
                id == "release_order_bottle" ||
                id == "open_treasure_bottle" ||
                id.startsWith("throw_order_bottle:") ||
                id.startsWith("farm_daily_tingxiang_") ||
                id == "draw_lucky_slip" ||
                id.startsWith("farm_claim_task_") ||
                id == "farm_claim_daily_three" ||
                id == "farm_collection_title_path"
            FarmMenu.Drift -> id == "farm_drift_summary" ||
                id == "check_drift_bottles" ||
                id == "pick_order_bottle" ||
                id == "help_order_bottle" ||
                id == "release_order_bottle" ||
                id == "open_treasure_bottle" ||
                id.startsWith("throw_order_bottle:")
            FarmMenu.visitor -> id == "farm_visitor_orders_empty" ||
                id.startsWith("farm_submit_visitor_order_") ||
                id.startsWith("submit_visitor:") ||
                id == "refresh_visitors"
            FarmMenu.Shop -> id.startsWith("farm_buy_seed_")
            FarmMenu.System -> id == "farm_refresh" ||
                id == "gift-code" ||
                id == "farm_exchange" ||
                id == "farm_mail" ||
                id == "farm_music_toggle" ||
                id == "farm_music_volume_down" ||
                id == "farm_music_volume_up"
            // These menus claim no rows here, so this check returns false for every id when one of
            // them is open.
            FarmMenu.Mail, FarmMenu.Fate, FarmMenu.Realm, FarmMenu.Explore, FarmMenu.Leaderboard -> false
        }
    }
}
