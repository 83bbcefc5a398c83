package cn.syvinia.app.ui

/** The member center's service rows: mail, recharge, cloud favorites, notes, ledger and clipboard. */
internal fun NativeListActivity.openMemberServiceRow(row: AccessibleRow) {
    when (row.id) {
        "favorites" -> navigate { showFavoritesHome() }
        else -> showInlineStatus("该功能正在接入。")
    }
}

/** The member mail reminder, started after each sign-in (member mail joins with the services). */
internal fun NativeListActivity.startMemberMailReminder() {
}
