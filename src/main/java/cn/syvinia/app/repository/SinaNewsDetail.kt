/*
 * Loads one news article by id and parses the API's JSON into an article.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.SinaNewsArticle

internal suspend fun SyviniaRepository.sinaNewsDetail(id: String): SinaNewsArticle {
    // Trimming first makes a whitespace-only id fail the check below.
    val articleId = id.trim()
    check(articleId.isNotBlank()) { "新浪新闻文章记录无效，无法打开。" }
    val json = api.sinaNewsDetail(id = articleId)
    return SinaNewsResponseParser.detail(json)
}
