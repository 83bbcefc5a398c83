/*
 * Holds one detail record decoded by Gson; SerializedName maps snake_case JSON keys to these
 * properties, and unannotated fields match keys by their own name.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and keys missing from
 * the JSON stay empty or zero.
 */
data class ChinaScienceDetail(
    @SerializedName("detail_key") val detailKey: String = "",
    val category: String = "",
    @SerializedName("category_name") val categoryName: String = "",
    @SerializedName("content_type") val contentType: String = "",
    val title: String = "",
    val author: String = "",
    @SerializedName("published_at") val publishedAt: String = "",
    @SerializedName("duration_seconds") val durationSeconds: Int = 0,
    @SerializedName("reader_text") val readerText: String = "",
    @SerializedName("media_status") val mediaStatus: String = "",
    @SerializedName("media_message") val mediaMessage: String = "",
    @SerializedName("media_url") val mediaUrl: String = "",
)
