/*
 * Holds a like result for one post as parsed from JSON; liked defaults to true when absent.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmFateLikeResult(
    @SerializedName("post_id") val postId: Int = 0,
    val message: String = "",
    @SerializedName("like_count") val likeCount: Int = 0,
    val liked: Boolean = true,
)
