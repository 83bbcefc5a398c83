/*
 * Bundles preset groups and presets together, with each list defaulting to empty.
 */
package cn.syvinia.app.model

data class StockPickerPresetResult(
    val groups: List<StockPickerPresetGroup> = emptyList(),
    val presets: List<StockPickerPreset> = emptyList()
)
