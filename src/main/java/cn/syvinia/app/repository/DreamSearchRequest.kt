/*
 * Searches dream articles by keyword through the repository's api, rejecting blank input before
 * any call, and parses the unwrapped page into a DreamListResult.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.DreamListResult

class DreamSearchRequest(
    private val query: String,
    private val repository: SyviniaRepository,
    private val page: Int,
    private val size: Int
) {
    suspend fun run(): DreamListResult = with(repository) {
        val keywords = query.trim()
        if (keywords.isBlank()) error("请输入解梦关键词。")
        // The same clamps as the category list apply here, so a size of 0 goes out as 1.
        val response = api.dreamSearch(
            q = keywords,
            page = page.coerceAtLeast(1),
            size = size.coerceIn(1, 50)
        )
        parseObject(unwrapDataOrThrow(response), DreamListResult::class.java)
            ?: error("周公解梦暂时不可用，请稍后重试。")
    }
}
