package cn.syvinia.app.ui

internal fun NativeListActivity.showMemberCenter() {
    showInlineStatus("该功能正在接入。")
}
