/*
 * Normalizes the search input, then sends it to the API and parses the reply with
 * FiveSingResponseParser.search.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.FiveSingSearchPage

suspend fun SyviniaRepository.fiveSingSearch(
    query: String,
    type: String,
    page: Int,
): FiveSingSearchPage {
    val keyword = query.trim()
    // A whitespace-only query throws IllegalStateException here, so no request is sent.
    if (keyword.isBlank()) error("请输入搜索关键词。")
    // A page of 0 or -3 is sent as 1, and type goes through safeFiveSingType first.
    return FiveSingResponseParser.search(
        api.fiveSingSearch(
            keyword = keyword,
            type = safeFiveSingType(type),
            page = page.coerceAtLeast(1),
        ),
    )
}
