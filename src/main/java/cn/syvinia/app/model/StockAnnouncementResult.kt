/*
 * Carries one decoded page of announcements plus its paging counters.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class StockAnnouncementResult(
    val page: Int = 1,
    val size: Int = 20,
    val total: Int = 0,
    @SerializedName("has_next")
    val hasNext: Boolean = false,
    val items: List<StockAnnouncement> = emptyList(),
) {
    /**
     * Computed, not decoded: page 1 gives false, page 2 gives true.
     */
    val hasPrevious: Boolean
        get() = page > 1
}
