/*
 * One search page of ItingwaSong items, whose paging fields read snake_case keys and have no
 * defaults.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class ItingwaSearchPage(
    val page: Int,
    @SerializedName("total_pages") val totalPages: Int,
    @SerializedName("has_previous") val hasPrevious: Boolean,
    @SerializedName("has_next") val hasNext: Boolean,
    val items: List<ItingwaSong>
)
