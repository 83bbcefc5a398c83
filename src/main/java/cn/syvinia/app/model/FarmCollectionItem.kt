/*
 * Describes one collectible entry with its category and its discovery and reward-claim flags,
 * deserialized by Gson from snake_case JSON.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Both flags default to false, so an entry built without them reads as undiscovered and unclaimed.
 */
data class FarmCollectionItem(
    val id: String = "",
    val name: String = "",
    val type: String = "",
    val category: String = "",
    @SerializedName("category_name") val categoryName: String = "",
    val description: String = "",
    val discovered: Boolean = false,
    @SerializedName("reward_claimed") val rewardClaimed: Boolean = false
)
