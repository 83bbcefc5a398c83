/*
 * One page of items with paging flags, a title and billing; the defaults give an empty first page.
 */
package cn.syvinia.app.model

data class TopHubPage<T>(
    val items: List<T> = emptyList(),
    val page: Int = 1,
    val hasPrevious: Boolean = false,
    val hasNext: Boolean = false,
    val title: String = "",
    val billing: TopHubBilling = TopHubBilling()
)
