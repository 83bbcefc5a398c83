/*
 * Wraps one page of mail items together with paging counters from the server.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * The defaults describe a single empty page.
 */
data class FarmMailList(
    val page: Int = 1,
    @SerializedName("total_pages")
    val totalPages: Int = 1,
    val total: Int = 0,
    @SerializedName("has_next")
    val hasNext: Boolean = false,
    val items: List<FarmMailItem> = emptyList()
)
