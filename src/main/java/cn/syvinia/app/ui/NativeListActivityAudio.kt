package cn.syvinia.app.ui

internal fun NativeListActivity.showAudioHome() {
    showInlineStatus("该功能正在接入。")
}
