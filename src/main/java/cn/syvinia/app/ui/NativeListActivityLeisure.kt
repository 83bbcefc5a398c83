package cn.syvinia.app.ui

internal fun NativeListActivity.showLeisureHome() {
    showInlineStatus("该功能正在接入。")
}
