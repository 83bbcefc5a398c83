package cn.syvinia.app.ui

internal fun NativeListActivity.showNoticeCenter() {
    showInlineStatus("该功能正在接入。")
}
