package cn.syvinia.app.ui

internal fun NativeListActivity.showBaoyiHome() = showInlineStatus("该论坛正在接入。")
internal fun NativeListActivity.showAimangHome() = showInlineStatus("该论坛正在接入。")
internal fun NativeListActivity.showTatansHome() = showInlineStatus("该论坛正在接入。")
internal fun NativeListActivity.showDmqHome() = showInlineStatus("该论坛正在接入。")
