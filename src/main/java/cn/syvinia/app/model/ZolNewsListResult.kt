/*
 * Holds one page of news articles parsed from JSON, with a default for every field the JSON omits.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class ZolNewsListResult(
    val category: String = "",
    val subcategory: String = "",
    val page: Int = 1,
    val size: Int = 20,
    @SerializedName("has_next") val hasNext: Boolean = false,
    val aggregated: Boolean = false,
    val stale: Boolean = false,
    val items: List<ZolNewsArticle> = emptyList()
)
