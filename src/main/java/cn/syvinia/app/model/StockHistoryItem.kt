/*
 * One dated price bar with open, close, high, low, volume and change figures; change_percent is
 * the only renamed JSON key.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class StockHistoryItem(
    val date: String = "",
    val open: Double = 0.0,
    val close: Double = 0.0,
    val high: Double = 0.0,
    val low: Double = 0.0,
    val volume: Double = 0.0,
    val amount: Double = 0.0,
    val amplitude: Double = 0.0,
    @SerializedName("change_percent")
    val changePercent: Double = 0.0,
    val change: Double = 0.0,
    val turnover: Double = 0.0,
)
