/*
 * Holds one stock-picker preset: its mode, group, title, summary and conditions map.
 */
package cn.syvinia.app.model

data class StockPickerPreset(
    val id: String = "",
    val mode: String = "",
    val group: String = "",
    val title: String = "",
    val summary: String = "",
    val conditions: Map<String, String> = emptyMap()
)
