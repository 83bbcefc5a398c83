/*
 * Searches by keyword and type through api, then parses the reply with TcmResponseParser, which
 * also receives the request values.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.TcmSearchPage

internal suspend fun SyviniaRepository.tcmSearch(
    query: String,
    type: String,
    page: Int,
    size: Int,
): TcmSearchPage {
    val normalizedQuery = query.trim()
    check(normalizedQuery.isNotBlank()) { "请输入查询关键词。" }

    // Page is raised to at least 1 in both places, so the parser sees the same page the API was
    // asked for.
    return TcmResponseParser.search(
        payload = api.tcmSearch(
            type = type,
            query = normalizedQuery,
            page = page.coerceAtLeast(1),
            size = size,
        ),
        type = type,
        query = normalizedQuery,
        page = page.coerceAtLeast(1),
        size = size,
    )
}
