/*
 * Looks up stock boards for a trimmed query; a blank or whitespace-only query throws before the
 * API call.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.StockBoards

internal suspend fun SyviniaRepository.stockBoards(query: String): StockBoards {
    val trimmed = query.trim()
    check(trimmed.isNotBlank()) { "请输入股票代码、名称或首字母。" }
    val response = api.stockBoards(query = trimmed)
    return StockResponseParser.boards(response)
}
