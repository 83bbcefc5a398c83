/*
 * Holds one reward attached to a farm mail, with snake_case JSON keys mapped onto these properties
 * by Gson.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmMailAttachment(
    @SerializedName("reward_type") val rewardType: String = "",
    @SerializedName("reward_key") val rewardKey: String = "",
    val name: String = "",
    val amount: Int = 0,
    @SerializedName("display_order") val displayOrder: Int = 0
)
