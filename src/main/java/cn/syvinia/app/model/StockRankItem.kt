/*
 * Holds one row of a stock ranking as read by Gson, with SerializedName mapping the snake_case
 * JSON keys onto camelCase properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so a row missing a key gets an empty string or zero.
 */
data class StockRankItem(
    val symbol: String = "",
    val code: String = "",
    val name: String = "",
    val price: Double = 0.0,
    @SerializedName("change_percent")
    val changePercent: Double = 0.0,
    val turnover: Double = 0.0,
    val volume: Double = 0.0,
    val amount: Double = 0.0,
    @SerializedName("volume_wan")
    val volumeWan: Double = 0.0,
    @SerializedName("amount_wan")
    val amountWan: Double = 0.0,
    @SerializedName("display_text")
    val displayText: String = "",
)
