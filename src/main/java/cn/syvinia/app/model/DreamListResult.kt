/*
 * Wraps one page of articles with paging data; hasNext comes from JSON, hasPrevious is derived.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class DreamListResult(
    val page: Int = 1,
    val size: Int = 20,
    val total: Int = 0,
    @SerializedName("has_next")
    val hasNext: Boolean = false,
    val items: List<DreamArticle> = emptyList(),
) {
    /**
     * Page 2 gives true; page 1 gives false.
     */
    val hasPrevious: Boolean
        get() = page > 1
}
