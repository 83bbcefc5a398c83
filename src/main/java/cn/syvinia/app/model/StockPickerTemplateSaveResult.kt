/*
 * Pairs one template with a template list, both defaulting to empty values.
 */
package cn.syvinia.app.model

data class StockPickerTemplateSaveResult(
    val template: StockPickerTemplate = StockPickerTemplate(),
    val templates: List<StockPickerTemplate> = emptyList(),
)
