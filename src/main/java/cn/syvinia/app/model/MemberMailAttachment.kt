/*
 * Maps one mail attachment from JSON as a reward_key and its amount.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class MemberMailAttachment(
    @SerializedName("reward_key") val rewardKey: String = "",
    val amount: Int = 0,
)
