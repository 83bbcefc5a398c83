/*
 * Lists forum posts for a trimmed stock query, one page at a time, parsing the response into a
 * list result.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.StockGubaListResult

internal suspend fun SyviniaRepository.stockGubaList(
    query: String,
    page: Int,
    size: Int
): StockGubaListResult {
    val trimmed = query.trim()
    check(trimmed.isNotBlank()) { "请输入股票代码、名称或首字母。" }
    // A page or size below 1 is raised to 1, so page 0 asks for page 1.
    val response = api.stockGubaList(
        query = trimmed,
        page = page.coerceAtLeast(1),
        size = size.coerceAtLeast(1)
    )
    return StockResponseParser.gubaList(response)
}
