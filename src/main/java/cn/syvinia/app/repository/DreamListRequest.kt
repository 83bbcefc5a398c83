/*
 * Fetches one page of a category's dream articles through the repository's api and parses the
 * unwrapped data into a DreamListResult, throwing via error() when parsing yields null.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.DreamListResult

class DreamListRequest(
    private val categoryId: String,
    private val repository: SyviniaRepository,
    private val page: Int,
    private val size: Int
) {
    suspend fun run(): DreamListResult = with(repository) {
        val category = categoryId.trim()
        if (category.isBlank()) error("请选择解梦分类。")
        // Clamping sends page 0 as 1 and size 80 as 50, so the server never sees a size outside
        // 1..50.
        val response = api.dreamList(
            categoryId = category,
            page = page.coerceAtLeast(1),
            size = size.coerceIn(1, 50)
        )
        parseObject(unwrapDataOrThrow(response), DreamListResult::class.java)
            ?: error("周公解梦文章列表暂时无法获取，请稍后重试。")
    }
}
