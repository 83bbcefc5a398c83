/*
 * Searches stock announcements by a trimmed query, one page at a time, and parses the response.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.StockAnnouncementResult

internal suspend fun SyviniaRepository.stockAnnouncements(
    query: String,
    page: Int,
    size: Int
): StockAnnouncementResult {
    val trimmed = query.trim()
    check(trimmed.isNotBlank()) { "请输入股票代码、名称或首字母。" }
    // A page or size below 1, such as 0 or -3, is sent as 1.
    val response = api.stockAnnouncements(
        query = trimmed,
        page = page.coerceAtLeast(1),
        size = size.coerceAtLeast(1)
    )
    return StockResponseParser.announcements(response)
}
