/*
 * Holds one page of list entries decoded by Gson, together with the paging data for a category.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Missing keys fall back to page 1 of 1, size 20, no neighbours and an empty item list.
 */
data class ChinaSciencePage(
    val category: String = "",
    @SerializedName("category_name") val categoryName: String = "",
    val page: Int = 1,
    @SerializedName("page_size") val pageSize: Int = 20,
    @SerializedName("total_pages") val totalPages: Int = 1,
    @SerializedName("has_previous") val hasPrevious: Boolean = false,
    @SerializedName("has_next") val hasNext: Boolean = false,
    val items: List<ChinaScienceItem> = emptyList(),
)
