/*
 * Trims the query, fails with an IllegalStateException when it is blank, and parses the API's
 * quote reply into a StockQuote.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.StockQuote

internal suspend fun SyviniaRepository.stockQuote(query: String): StockQuote {
    val normalizedQuery = query.trim()
    check(normalizedQuery.isNotBlank()) { "请输入股票代码、名称或首字母。" }

    return StockResponseParser.quote(
        api.stockQuote(query = normalizedQuery),
    )
}
