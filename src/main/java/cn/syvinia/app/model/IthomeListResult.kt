/*
 * One page of IthomeArticle items, defaulting to page 1, size 20 and no next page.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class IthomeListResult(
    val category: String = "",
    val page: Int = 1,
    val size: Int = 20,
    @SerializedName("has_next") val hasNext: Boolean = false,
    val items: List<IthomeArticle> = emptyList()
)
