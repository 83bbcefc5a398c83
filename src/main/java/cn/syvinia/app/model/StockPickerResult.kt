/*
 * Holds one stock-picking response, with snake_case JSON keys mapped to camelCase properties
 * through Gson's @SerializedName annotations.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor and absent keys
 * keep their defaults: a missing count stays 0.
 */
data class StockPickerResult(
    val mode: String = "strong_safe",
    val title: String = "智能选股",
    @SerializedName("updated_at") val updatedAt: String = "",
    @SerializedName("market_status") val marketStatus: String = "",
    val model: String = "deepseek-v4-flash",
    val billing: StockPickerBilling = StockPickerBilling(),
    val summary: String = "",
    @SerializedName("condition_summary") val conditionSummary: String = "",
    val conditions: Map<String, String> = emptyMap(),
    val count: Int = 0,
    val items: List<StockPickerItem> = emptyList(),
    @SerializedName("ai_text") val aiText: String = "",
    @SerializedName("ai_failed") val aiFailed: Boolean = false,
    val disclaimer: String = "",
)
