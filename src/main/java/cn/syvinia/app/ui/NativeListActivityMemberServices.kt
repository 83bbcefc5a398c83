package cn.syvinia.app.ui

/** The member center's service rows: mail, recharge, cloud favorites, notes, ledger and clipboard, and 快速问爱. */
internal fun NativeListActivity.openMemberServiceRow(row: AccessibleRow) {
    when (row.id) {
        "favorites" -> navigate { showFavoritesHome() }
        "wen" -> navigate { showWenHome() }
        "cloud_notes" -> navigate { showCloudNotes("", "", 1) }
        "cloud_ledger" -> navigate { showCloudLedgerHome() }
        "cloud_clipboard" -> navigate { showCloudClipboardHome() }
        "member_mail" -> navigate { showMemberMailList(1) }
        "recharge" -> navigate { showRecharge() }
    }
}
