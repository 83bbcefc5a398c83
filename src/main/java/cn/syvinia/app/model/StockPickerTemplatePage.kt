/*
 * Wraps a list of templates, which stays empty when the key is absent.
 */
package cn.syvinia.app.model

data class StockPickerTemplatePage(
    val templates: List<StockPickerTemplate> = emptyList(),
)
