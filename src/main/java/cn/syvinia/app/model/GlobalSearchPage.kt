/*
 * One page of results from a single search source.
 */
package cn.syvinia.app.model

import cn.syvinia.app.repository.GlobalSearchSource

/**
 * pageSize defaults to size, so passing size = 50 alone gives pageSize 50.
 */
data class GlobalSearchPage(
    /** 搜索来源。 */
    val source: GlobalSearchSource,
    val page: Int = 1,
    val size: Int = 20,
    val pageSize: Int = size,
    val total: Int = 0,
    val hasNext: Boolean = false,
    /** 当前页结果。 */
    val items: List<GlobalSearchItem> = emptyList(),
    val usage: GlobalSearchUsage? = null,
)
