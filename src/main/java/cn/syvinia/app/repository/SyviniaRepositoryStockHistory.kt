/*
 * Checks a stock history request, sends it through api and parses the raw reply into a
 * StockHistoryResult with StockResponseParser.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.StockHistoryResult

internal suspend fun SyviniaRepository.stockHistory(
    query: String,
    limit: Int,
    startDate: String,
    endDate: String,
): StockHistoryResult {
    val normalizedQuery = query.trim()
    check(normalizedQuery.isNotBlank()) { "请输入股票代码、名称或首字母。" }

    // A limit below 1, such as 0, is sent as 1.
    return StockResponseParser.history(
        api.stockHistory(
            query = normalizedQuery,
            limit = limit.coerceAtLeast(1),
            startDate = startDate.trim(),
            endDate = endDate.trim(),
        ),
    )
}
