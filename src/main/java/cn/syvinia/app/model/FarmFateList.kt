/*
 * Gson model for one page of posts, mapping snake_case paging keys onto Kotlin fields.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmFateList(
    val page: Int = 1,
    @SerializedName("total_pages") val totalPages: Int = 1,
    val total: Int = 0,
    @SerializedName("has_next") val hasNext: Boolean = false,
    val items: List<FarmFatePost> = emptyList(),
)
