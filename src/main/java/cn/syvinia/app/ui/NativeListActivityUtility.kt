package cn.syvinia.app.ui

internal fun NativeListActivity.showUtilityHome() {
    showInlineStatus("该功能正在接入。")
}
