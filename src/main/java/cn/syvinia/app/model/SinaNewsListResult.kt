/*
 * Holds one page of news articles with its category, page number, size and the has_next JSON flag.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class SinaNewsListResult(
    val category: String = "",
    val page: Int = 1,
    val size: Int = 20,
    @SerializedName("has_next")
    val hasNext: Boolean = false,
    val items: List<SinaNewsArticle> = emptyList()
)
