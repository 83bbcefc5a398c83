/*
 * Sends a "search" action to the topHub endpoint and parses the result page, passing the requested
 * page as fallbackPage.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.TopHubItem
import cn.syvinia.app.model.TopHubPage

internal suspend fun SyviniaRepository.topHubSearch(
    query: String,
    page: Int,
): TopHubPage<TopHubItem> {
    // The blank check runs on the untrimmed query, and the page is not clamped.
    check(query.isNotBlank()) { "请输入搜索关键词。" }
    return TopHubResponseParser.search(
        api.topHub(action = "search", query = query.trim(), page = page),
        fallbackPage = page,
    )
}
