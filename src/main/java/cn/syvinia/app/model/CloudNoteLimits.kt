/*
 * Describes note quotas decoded by Gson, covering note count, content and title length, and tag
 * count and length.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * A key missing from the JSON keeps its default here, for example maxCount 200 and maxContent
 * 8000.
 */
data class CloudNoteLimits(
    @SerializedName("is_vip") val isVip: Boolean = false,
    @SerializedName("max_count") val maxCount: Int = 200,
    @SerializedName("max_content") val maxContent: Int = 8000,
    @SerializedName("max_title") val maxTitle: Int = 100,
    @SerializedName("max_tags") val maxTags: Int = 3,
    @SerializedName("max_tag_length") val maxTagLength: Int = 20
)
