/*
 * Holds one announcement parsed with Gson; the SerializedName annotations bind the snake_case JSON
 * keys to camelCase properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so callers must handle each absent field.
 */
data class Announcement(
    val enabled: Boolean? = null,
    val id: String? = null,
    val title: String? = null,
    @SerializedName("content_html")
    val contentHtml: String? = null,
    @SerializedName("content_text")
    val contentText: String? = null,
    @SerializedName("interval_hours")
    val intervalHours: Int? = null
)
