/*
 * Describes one course in a TagCategory, keeping a numeric count beside its text form, with all
 * fields nullable and null by default.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class TagCourse(
    val name: String? = null,
    val count: Int? = null,
    @SerializedName("count_text")
    val countText: String? = null,
    val url: String? = null,
    @SerializedName("api_url")
    val apiUrl: String? = null
)
