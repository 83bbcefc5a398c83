package cn.syvinia.app.ui

internal fun NativeListActivity.showForumHome() {
    showInlineStatus("该功能正在接入。")
}
