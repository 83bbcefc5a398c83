/*
 * Holds one page of FiveSingSong search results with paging flags, read from snake_case JSON keys
 * via Gson.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FiveSingSearchPage(
    val page: Int,
    @SerializedName("total_pages")
    val totalPages: Int,
    @SerializedName("has_previous")
    val hasPrevious: Boolean,
    @SerializedName("has_next")
    val hasNext: Boolean,
    val items: List<FiveSingSong>,
)
