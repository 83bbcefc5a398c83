/*
 * Describes a tag category and its courses, with every field nullable and null by default, so
 * callers must null-check.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class TagCategory(
    val name: String? = null,
    val title: String? = null,
    val url: String? = null,
    @SerializedName("api_url")
    val apiUrl: String? = null,
    val courses: List<TagCourse>? = null
)
