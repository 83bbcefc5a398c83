/*
 * Lucky-slip draw state read by Gson; canDraw defaults to false, so an absent key leaves drawing
 * disallowed.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmLuckySlip(
    val title: String = "",
    val count: Int = 0,
    val limit: Int = 0,
    val pity: Int = 0,
    @SerializedName("lucky_aroma_boost") val luckyAromaBoost: Int = 0,
    @SerializedName("can_draw") val canDraw: Boolean = false
)
