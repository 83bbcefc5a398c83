/*
 * Holds one farm task read from JSON by Gson: progress current toward target, coin and exp
 * rewards, and three status flags.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmTask(
    val id: String = "",
    val title: String = "",
    val current: Int = 0,
    val target: Int = 0,
    @SerializedName("reward_coins")
    val rewardCoins: Int = 0,
    @SerializedName("reward_exp")
    val rewardExp: Int = 0,
    val completed: Boolean = false,
    val ready: Boolean = false,
    val claimed: Boolean = false
)
