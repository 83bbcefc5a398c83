/*
 * Orders articles by the lesson number found in each title, and ties keep their input order.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.ArticleSummary

object CourseArticleSorter {
    private val lessonRegex = Regex("第\\s*(\\d+)\\s*讲")

    /**
     * Titles without a number get Int.MAX_VALUE and sort after all numbered ones. The index
     * tiebreak keeps the original order among them.
     */
    fun sort(articles: List<ArticleSummary>): List<ArticleSummary> =
        articles.withIndex()
            .sortedWith(
                compareBy<IndexedValue<ArticleSummary>> { lessonNumber(it.value.title) ?: Int.MAX_VALUE }
                    .thenBy { it.index },
            )
            .map { it.value }

    /**
     * For example, "第 12 讲" gives 12. Digit runs too large for Int give null.
     */
    internal fun lessonNumber(title: String?): Int? =
        lessonRegex.find(title.orEmpty())
            ?.groups
            ?.get(1)
            ?.value
            ?.toIntOrNull()
}
