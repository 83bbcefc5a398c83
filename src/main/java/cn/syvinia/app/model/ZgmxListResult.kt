/*
 * Holds one page of articles with totals for paging.
 */
package cn.syvinia.app.model

data class ZgmxListResult(
    val total: Int = 0,
    val currentPage: Int = 1,
    val totalPages: Int = 1,
    val items: List<ZgmxArticle> = emptyList(),
)
