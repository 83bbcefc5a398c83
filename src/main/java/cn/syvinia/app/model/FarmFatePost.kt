/*
 * Holds one post as parsed by Gson, with snake_case JSON keys mapped to camelCase properties
 * through @SerializedName.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so a key missing from the JSON leaves 0, an empty string or false.
 */
data class FarmFatePost(
    @SerializedName("post_id") val postId: Int = 0,
    val category: String = "",
    val nickname: String = "",
    @SerializedName("body_preview") val bodyPreview: String = "",
    @SerializedName("like_count") val likeCount: Int = 0,
    @SerializedName("updated_at") val updatedAt: String = "",
    val status: String = "",
    @SerializedName("status_text") val statusText: String = "",
    @SerializedName("pinned_until") val pinnedUntil: String = "",
    @SerializedName("is_pinned") val isPinned: Boolean = false,
)
