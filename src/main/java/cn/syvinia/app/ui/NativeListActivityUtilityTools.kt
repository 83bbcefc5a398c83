package cn.syvinia.app.ui

/** Opens a 快查 tool row (prompt_library, braille, dictionary, weather, ... dream). */
internal fun NativeListActivity.openUtilityToolRow(row: AccessibleRow) {
    showInlineStatus("该功能正在接入。")
}
