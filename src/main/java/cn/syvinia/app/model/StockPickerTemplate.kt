/*
 * Describes one saved template of stock-picking conditions, with keys mapped from snake_case JSON.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class StockPickerTemplate(
    val id: String = "",
    @SerializedName("template_id") val templateId: String = "",
    val name: String = "",
    @SerializedName("condition_summary") val conditionSummary: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("updated_at") val updatedAt: String = "",
    val conditions: Map<String, String> = emptyMap(),
) {
    /**
     * A blank id (empty or whitespace) falls back to templateId: id "" with templateId "t1" gives
     * "t1".
     */
    val stableId: String
        get() = id.ifBlank { templateId }
}
