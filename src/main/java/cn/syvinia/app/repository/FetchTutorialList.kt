/*
 * Fetches a tutorial page, optionally filtered by category, and parses it with
 * TutorialResponseParser.page.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.TutorialPage

suspend fun SyviniaRepository.tutorialList(categoryId: Int?, page: Int, size: Int): TutorialPage {
    // Only tutorial categories 19 to 23 are accepted
    if (categoryId != null && categoryId !in 19..23) {
        throw IllegalStateException("教程分类无效，请重新选择")
    }
    // Size is clamped, so 50 becomes 20; page passes unchanged.
    return TutorialResponseParser.page(
        api.tutorialList(categoryId = categoryId, page = page, size = size.coerceIn(1, 20))
    )
}
