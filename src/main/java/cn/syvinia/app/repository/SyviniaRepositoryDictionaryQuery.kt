/*
 * Looks up a trimmed dictionary query through the API. A blank query, or a response whose data
 * cannot be parsed, ends in an error.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.DictionaryResult

suspend fun SyviniaRepository.dictionaryQuery(query: String): DictionaryResult {
    val clean = query.trim()
    if (clean.isBlank()) error("请输入查询关键词。")
    return parseObject(unwrapDataOrThrow(api.dictionaryQuery(query = clean)), DictionaryResult::class.java)
        ?: error("查询词典暂时不可用，请稍后重试。")
}
