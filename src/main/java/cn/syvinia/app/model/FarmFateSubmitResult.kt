/*
 * Gson-parsed reply to a submission; an absent reward_gold yields 10 and an absent post yields
 * null.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmFateSubmitResult(
    @SerializedName("post_id") val postId: Int = 0,
    val message: String = "",
    @SerializedName("reward_gold") val rewardGold: Int = 10,
    val post: FarmFateMyPost? = null,
)
