/*
 * Gson-mapped news article: the JSON keys pub_time and content_text fill camelCase fields, and
 * every field defaults to empty.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class ZolNewsArticle(
    val id: String = "",
    val title: String = "",
    val summary: String = "",
    @SerializedName("pub_time") val pubTime: String = "",
    val subcategory: String = "",
    val source: String = "",
    @SerializedName("content_text") val contentText: String = "",
    val url: String = ""
)
