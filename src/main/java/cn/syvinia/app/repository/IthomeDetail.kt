/*
 * Trims the id, fails with IllegalStateException if it is blank, then fetches and parses the
 * article detail.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.IthomeArticle

suspend fun SyviniaRepository.ithomeDetail(id: String): IthomeArticle {
    val recordId = id.trim()
    check(recordId.isNotBlank()) { "IT之家文章记录无效，无法打开。" }
    return IthomeResponseParser.detail(api.ithomeDetail(id = recordId))
}
