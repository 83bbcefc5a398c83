/*
 * Carries one page of articles for a category, with its page number, size and a next-page flag.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * When keys are absent, page defaults to 1, size to 20 and hasNext to false.
 */
data class PengpaiNewsListResult(
    val category: String = "",
    val page: Int = 1,
    val size: Int = 20,
    @SerializedName("has_next")
    val hasNext: Boolean = false,
    val items: List<PengpaiNewsArticle> = emptyList()
)
