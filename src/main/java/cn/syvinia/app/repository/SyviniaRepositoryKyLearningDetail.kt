/*
 * Fetches one learning article: the id is trimmed, a blank one throws, and the API reply is parsed
 * into the model.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.KyLearningArticle

suspend fun SyviniaRepository.kyLearningDetail(id: String): KyLearningArticle {
    val trimmedId = id.trim()
    if (trimmedId.isBlank()) throw IllegalStateException("延伸学习文章记录无效，无法打开。")

    return KyLearningResponseParser.detail(api.kyLearningDetail(id = trimmedId))
}
