/*
 * Gson model of a pin request's result, with cost, duration, expiry and the updated post.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmFatePinResult(
    @SerializedName("post_id") val postId: Int = 0,
    val message: String = "",
    @SerializedName("cost_gold") val costGold: Int = 20,
    @SerializedName("pinned_hours") val pinnedHours: Int = 24,
    @SerializedName("pinned_until") val pinnedUntil: String = "",
    val charged: Boolean = false,
    val post: FarmFateMyPost? = null,
)
