/*
 * Fetches one news article by ID and parses it with ZolNewsResponseParser.detail.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ZolNewsArticle

suspend fun SyviniaRepository.zolNewsDetail(id: String): ZolNewsArticle {
    val cleanId = id.trim()
    // After trimming, " 42 " passes, while "4a" or an empty ID throws.
    if (!cleanId.matches(Regex("^[0-9]+$"))) throw IllegalStateException("中关村新闻文章记录无效，无法打开。")
    return ZolNewsResponseParser.detail(api.zolNewsDetail(id = cleanId))
}
