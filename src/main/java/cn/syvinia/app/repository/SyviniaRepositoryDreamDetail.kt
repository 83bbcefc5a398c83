/*
 * Fetches a dream article by trimmed id. It fails on a blank id, or when the response data cannot
 * be parsed into DreamArticle.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.DreamArticle

suspend fun SyviniaRepository.dreamDetail(id: String): DreamArticle {
    val clean = id.trim()
    if (clean.isBlank()) error("解梦文章不存在或已下线。")
    return parseObject(unwrapDataOrThrow(api.dreamDetail(id = clean)), DreamArticle::class.java)
        ?: error("周公解梦正文暂时无法获取，请稍后重试。")
}
