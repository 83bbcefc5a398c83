/*
 * Holds field state parsed from JSON: level progress, free and coin counters with limits, their
 * availability flags, a single logs string and a list of FarmSpiritFieldPlot. Missing keys keep
 * the defaults, since every parameter has one.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmSpiritField(
    val level: Int = 1,
    val exp: Int = 0,
    @SerializedName("next_exp") val nextExp: Int = 0,
    val title: String = "",
    @SerializedName("bonus_percent") val bonusPercent: Int = 0,
    @SerializedName("free_count") val freeCount: Int = 0,
    @SerializedName("free_limit") val freeLimit: Int = 0,
    @SerializedName("coin_count") val coinCount: Int = 0,
    @SerializedName("coin_limit") val coinLimit: Int = 0,
    val pity: Int = 0,
    @SerializedName("can_free") val canFree: Boolean = false,
    @SerializedName("can_coin") val canCoin: Boolean = false,
    val logs: String = "",
    val plots: List<FarmSpiritFieldPlot> = emptyList(),
)
