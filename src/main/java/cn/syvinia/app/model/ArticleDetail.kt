/*
 * Holds one article's full record for Gson parsing; SerializedName maps the snake_case JSON keys
 * to camelCase properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable String defaulting to null, so even views and ids arrive as text.
 */
data class ArticleDetail(
    val id: String? = null,
    val title: String? = null,
    @SerializedName("content_text") val contentText: String? = null,
    @SerializedName("content_html") val contentHtml: String? = null,
    val date: String? = null,
    val source: String? = null,
    val views: String? = null,
    @SerializedName("category_id") val categoryId: String? = null,
    @SerializedName("subcategory_id") val subcategoryId: String? = null,
    val url: String? = null,
    @SerializedName("audio_url") val audioUrl: String? = null,
    @SerializedName("mp3") val mp3: String? = null
)
