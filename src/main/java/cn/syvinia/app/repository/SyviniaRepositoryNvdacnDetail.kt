/*
 * Trims the id, throws IllegalStateException when it is blank, and otherwise parses the fetched
 * detail response into an NvdacnArticle.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.NvdacnArticle

suspend fun SyviniaRepository.nvdacnDetail(id: String): NvdacnArticle {
    val cleanId = id.trim()
    if (cleanId.isBlank()) throw IllegalStateException("NVDA中文文章记录无效，无法打开。")
    return NvdacnResponseParser.detail(api.nvdacnDetail(id = cleanId))
}
