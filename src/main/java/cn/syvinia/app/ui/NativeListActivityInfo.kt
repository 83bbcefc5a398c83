package cn.syvinia.app.ui

internal fun NativeListActivity.showInfoHome() {
    showInlineStatus("该功能正在接入。")
}
