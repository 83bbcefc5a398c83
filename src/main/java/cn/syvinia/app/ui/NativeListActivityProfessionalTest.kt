package cn.syvinia.app.ui

internal fun NativeListActivity.showProfessionalTestHome() {
    showInlineStatus("该功能正在接入。")
}
