package cn.syvinia.app.ui

internal fun NativeListActivity.showResourceHome() {
    showInlineStatus("该功能正在接入。")
}

internal fun NativeListActivity.showJobHome() {
    showInlineStatus("该功能正在接入。")
}

internal fun NativeListActivity.showTutorialHome() {
    showInlineStatus("该功能正在接入。")
}
