/*
 * Holds one farm order read through Gson, mapping the snake_case reward keys onto coin and
 * experience fields.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmOrder(
    val id: String = "",
    val title: String = "",
    val done: Boolean = false,
    val ready: Boolean = false,
    @SerializedName("reward_coins") val rewardCoins: Int = 0,
    @SerializedName("reward_exp") val rewardExp: Int = 0
)
