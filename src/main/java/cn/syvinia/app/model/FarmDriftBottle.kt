/*
 * Describes one drift-bottle order parsed by Gson: which item is needed, by type and id, how many
 * are needed, and the coins, experience and reputation it pays, with status fields.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmDriftBottle(
    val id: String = "",
    val type: String = "",
    @SerializedName("item_type") val itemType: String = "",
    @SerializedName("item_id") val itemId: String = "",
    @SerializedName("item_name") val itemName: String = "",
    @SerializedName("need_count") val needCount: Int = 0,
    @SerializedName("reward_coins") val rewardCoins: Int = 0,
    @SerializedName("reward_exp") val rewardExp: Int = 0,
    @SerializedName("reward_reputation") val rewardReputation: Int = 0,
    val status: String = "",
    @SerializedName("status_text") val statusText: String = "",
    val message: String = "",
)
