package cn.syvinia.app.ui

/**
 * Defaults give an enabled, editable row with no summary or long-press label.
 */
data class AccessibleRow(
    val id: String,
    val title: String,
    val summary: String = "",
    val enabled: Boolean = true,
    val longActionLabel: String = "",
    val readOnly: Boolean = false,
    val description: String = "",
)
