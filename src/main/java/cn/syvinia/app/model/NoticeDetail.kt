/*
 * Gson fills one notice's full content from JSON, mapping snake_case keys such as body_text to
 * properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Missing keys fall back to empty strings or zero, not null.
 */
data class NoticeDetail(
    val id: Long = 0,
    val title: String = "",
    @SerializedName("body_text")
    val bodyText: String = "",
    @SerializedName("link_name")
    val linkName: String = "",
    @SerializedName("link_url")
    val linkUrl: String = "",
    val wechat: String = "",
    val phone: String = "",
    @SerializedName("source_type")
    val sourceType: String = "",
    val scope: String = "",
    @SerializedName("published_at")
    val publishedAt: String = ""
)
