/*
 * Holds the server reply to claiming a mail's attachments: the rewards granted, a reward text and,
 * when sent, the updated farm state.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmMailClaimResult(
    @SerializedName("action_id") val actionId: String = "",
    @SerializedName("mail_id") val mailId: Int = 0,
    @SerializedName("mail_count") val mailCount: Int = 0,
    val message: String = "",
    @SerializedName("reward_text") val rewardText: String = "",
    val rewards: List<FarmMailAttachment> = emptyList(),
    val state: FarmState? = null
)
