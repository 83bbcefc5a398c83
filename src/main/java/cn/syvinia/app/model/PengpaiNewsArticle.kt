/*
 * Holds one news article as parsed from JSON, with snake_case keys mapped onto camelCase fields.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON leave empty strings.
 */
data class PengpaiNewsArticle(
    val id: String = "",
    val title: String = "",
    val summary: String = "",
    @SerializedName("pub_time")
    val pubTime: String = "",
    val source: String = "",
    @SerializedName("content_text")
    val contentText: String = "",
    val url: String = ""
)
