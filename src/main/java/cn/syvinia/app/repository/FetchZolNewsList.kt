/*
 * Fetches a page of news items, normalizing inputs before the API call and parsing with
 * ZolNewsResponseParser.list.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ZolNewsListResult

suspend fun SyviniaRepository.zolNewsList(subcategory: String?, category: String, page: Int, size: Int): ZolNewsListResult {
    val normalizedSubcategory = subcategory?.trim() ?: ""
    // A blank category falls back to "latest".
    val normalizedCategory = category.trim().ifBlank { "latest" }
    return ZolNewsResponseParser.list(
        api.zolNewsList(
            category = normalizedCategory,
            subcategory = normalizedSubcategory.ifBlank { null },
            page = page.coerceIn(1, 50),
            size = size.coerceIn(1, 20),
        )
    )
}
