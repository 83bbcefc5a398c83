/*
 * Holds one dream article parsed with Gson; SerializedName maps the snake_case JSON keys onto
 * camelCase properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
data class DreamArticle(
    val id: String = "",
    val title: String = "",
    val summary: String = "",
    @SerializedName("category_id")
    val categoryId: String = "",
    @SerializedName("category_name")
    val categoryName: String = "",
    val date: String = "",
    val views: Int = 0,
    @SerializedName("content_text")
    val contentText: String = "",
    @SerializedName("source_url")
    val sourceUrl: String = "",
    val disclaimer: String = "",
)
