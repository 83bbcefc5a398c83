/*
 * Holds one story order read from JSON by Gson, pairing a required aroma and count with coin, exp,
 * reputation and aroma-value rewards.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Unannotated properties such as title, ready and done match their JSON keys by name.
 */
data class FarmStoryOrder(
    val id: String = "",
    val title: String = "",
    @SerializedName("aroma_id")
    val aromaId: String = "",
    @SerializedName("aroma_name")
    val aromaName: String = "",
    @SerializedName("need_count")
    val needCount: Int = 0,
    val ready: Boolean = false,
    val done: Boolean = false,
    @SerializedName("reward_coins")
    val rewardCoins: Int = 0,
    @SerializedName("reward_exp")
    val rewardExp: Int = 0,
    @SerializedName("reward_reputation")
    val rewardReputation: Int = 0,
    @SerializedName("reward_aroma_value")
    val rewardAromaValue: Int = 0
)
