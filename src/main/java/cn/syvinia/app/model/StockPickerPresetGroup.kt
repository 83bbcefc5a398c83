/*
 * Holds a preset group's id together with its display title.
 */
package cn.syvinia.app.model

data class StockPickerPresetGroup(
    val id: String = "",
    val title: String = ""
)
