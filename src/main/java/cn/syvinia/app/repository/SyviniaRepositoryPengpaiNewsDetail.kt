/*
 * Trims the id, throws IllegalStateException if blank, and parses the fetched news detail response
 * into a PengpaiNewsArticle.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.PengpaiNewsArticle

suspend fun SyviniaRepository.pengpaiNewsDetail(id: String): PengpaiNewsArticle {
    val cleanId = id.trim()
    if (cleanId.isBlank()) throw IllegalStateException("澎湃新闻文章记录无效，无法打开。")
    return PengpaiNewsResponseParser.detail(api.pengpaiNewsDetail(id = cleanId))
}
