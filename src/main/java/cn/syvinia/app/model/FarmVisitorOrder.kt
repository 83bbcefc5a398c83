/*
 * Models one visitor order parsed by Gson: the item to deliver and how many, ready and done flags,
 * and coin, exp and reputation rewards.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmVisitorOrder(
    val id: String = "",
    val title: String = "",
    @SerializedName("item_type") val itemType: String = "",
    @SerializedName("item_id") val itemId: String = "",
    @SerializedName("item_name") val itemName: String = "",
    @SerializedName("need_count") val needCount: Int = 0,
    val ready: Boolean = false,
    val done: Boolean = false,
    @SerializedName("reward_coins") val rewardCoins: Int = 0,
    @SerializedName("reward_exp") val rewardExp: Int = 0,
    @SerializedName("reward_reputation") val rewardReputation: Int = 0,
)
