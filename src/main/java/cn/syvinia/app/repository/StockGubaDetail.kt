/*
 * Loads one forum post by its trimmed topic id and stock code, then parses the response.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.StockGubaDetail

internal suspend fun SyviniaRepository.stockGubaDetail(
    id: String,
    code: String
): StockGubaDetail {
    val topicId = id.trim()
    check(topicId.isNotBlank()) { "股吧帖子记录无效，无法打开。" }
    // Only the id is checked, so a blank code is still sent, trimmed to empty.
    val response = api.stockGubaDetail(
        id = topicId,
        code = code.trim()
    )
    return StockResponseParser.gubaDetail(response)
}
