/*
 * Gson model of the user's own post, with its status and pin fields.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson keeps these values for any key absent from the JSON.
 */
data class FarmFateMyPost(
    @SerializedName("post_id") val postId: Int = 0,
    val category: String = "",
    val body: String = "",
    val contact: String = "",
    val status: String = "",
    @SerializedName("status_text") val statusText: String = "",
    @SerializedName("updated_at") val updatedAt: String = "",
    @SerializedName("pinned_until") val pinnedUntil: String = "",
    @SerializedName("is_pinned") val isPinned: Boolean = false,
)
