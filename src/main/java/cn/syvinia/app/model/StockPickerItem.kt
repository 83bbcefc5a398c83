package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

// ── 选股模型 ─────────────────────────────────────────────

data class StockPickerItem(
    val id: String = "",
    val secid: String = "",
    val symbol: String = "",
    val code: String = "",
    val name: String = "",
    val price: Double = 0.0,
    @SerializedName("change_percent") val changePercent: Double = 0.0,
    val turnover: Double = 0.0,
    val volume: Double = 0.0,
    val amount: Double = 0.0,
    val score: Double = 0.0,
    val reason: String = "",
    val risk: String = "",
    @SerializedName("display_text") val displayText: String = ""
)
