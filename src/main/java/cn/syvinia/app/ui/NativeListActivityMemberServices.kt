package cn.syvinia.app.ui

/** The member center's service rows: mail, recharge, cloud favorites, notes, ledger and clipboard. */
internal fun NativeListActivity.openMemberServiceRow(row: AccessibleRow) {
    when (row.id) {
        "member_mail" -> navigate { showMemberMailList(1) }
        "recharge" -> navigate { showRecharge() }
        else -> showInlineStatus("该功能正在接入。")
    }
}
