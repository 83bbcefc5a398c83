/*
 * Fetches and parses one daily article by id, rejecting blank ids before any request.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.AibaseDailyArticle

internal suspend fun SyviniaRepository.loadAibaseDailyDetailInternal(id: String): AibaseDailyArticle {
    val articleId = id.trim().ifBlank {
        throw IllegalStateException("今日AI日报文章记录无效，无法打开。")
    }
    // Sends the trimmed id, not the raw argument.
    return AibaseDailyResponseParser.detail(api.aibaseDailyDetail(id = articleId))
}
