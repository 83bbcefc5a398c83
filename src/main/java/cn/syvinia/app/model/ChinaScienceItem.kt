/*
 * Holds one list entry decoded by Gson, with a summary and a subset of the detail record's JSON
 * keys, including detail_key.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class ChinaScienceItem(
    @SerializedName("detail_key") val detailKey: String = "",
    val title: String = "",
    @SerializedName("content_type") val contentType: String = "",
    @SerializedName("published_at") val publishedAt: String = "",
    val author: String = "",
    val summary: String = "",
)
