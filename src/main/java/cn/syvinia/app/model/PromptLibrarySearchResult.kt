/*
 * One page of prompt search results, with paging numbers and a flag telling whether a following
 * page exists.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class PromptLibrarySearchResult(
    val page: Int = 1,
    val size: Int = 20,
    val total: Int = 0,
    @SerializedName("has_next")
    val hasNext: Boolean = false,
    val items: List<PromptLibraryItem> = emptyList(),
) {
    /**
     * Computed from page alone: page 1 gives false, page 2 gives true.
     */
    val hasPrevious: Boolean get() = page > 1
}
