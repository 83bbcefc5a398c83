/*
 * Carries one farm visitor slot read from JSON. SerializedName maps its snake_case keys to
 * properties. It holds the visitor, the wanted item with the needed count against the owned count,
 * the ready and done flags, and five reward amounts.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and JSON keys
 * that are absent stay empty, zero or false.
 */
data class FarmVisitorSlot(
    val id: String = "",
    @SerializedName("slot_index") val slotIndex: Int = 0,
    @SerializedName("visitor_type") val visitorType: Int = 0,
    val name: String = "",
    val intro: String = "",
    val title: String = "",
    @SerializedName("item_type") val itemType: String = "",
    @SerializedName("item_id") val itemId: String = "",
    @SerializedName("item_name") val itemName: String = "",
    @SerializedName("need_count") val needCount: Int = 0,
    @SerializedName("owned_count") val ownedCount: Int = 0,
    val ready: Boolean = false,
    val done: Boolean = false,
    @SerializedName("reward_coins") val rewardCoins: Int = 0,
    @SerializedName("reward_exp") val rewardExp: Int = 0,
    @SerializedName("reward_reputation") val rewardReputation: Int = 0,
    @SerializedName("reward_aroma") val rewardAroma: Int = 0,
    @SerializedName("reward_spirit_exp") val rewardSpiritExp: Int = 0,
)
