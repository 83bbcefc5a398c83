/*
 * Runs one page of a sound search after trimming the query and rejecting a blank one.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.LosslessSoundSearchPage

suspend fun SyviniaRepository.losslessSoundSearch(query: String, page: Int): LosslessSoundSearchPage {
    val trimmedQuery = query.trim()
    if (trimmedQuery.isBlank()) throw IllegalStateException("请输入搜索关键词。")

    // Pages below 1, such as 0 or -3, are requested as page 1.
    return LosslessSoundResponseParser.search(api.losslessSoundSearch(query = trimmedQuery, page = page.coerceAtLeast(1)))
}
