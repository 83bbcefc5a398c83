/*
 * Holds one fate post read from JSON with Gson; @SerializedName maps snake_case keys onto
 * camelCase properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * canLike defaults to true and the other flags to false, so a payload without can_like reads as
 * likeable.
 */
data class FarmFateDetail(
    @SerializedName("post_id") val postId: Int = 0,
    val category: String = "",
    val nickname: String = "",
    val body: String = "",
    val contact: String = "",
    @SerializedName("like_count") val likeCount: Int = 0,
    @SerializedName("updated_at") val updatedAt: String = "",
    @SerializedName("can_like") val canLike: Boolean = true,
    val liked: Boolean = false,
    val status: String = "",
    @SerializedName("status_text") val statusText: String = "",
    @SerializedName("pinned_until") val pinnedUntil: String = "",
    @SerializedName("is_pinned") val isPinned: Boolean = false,
)
