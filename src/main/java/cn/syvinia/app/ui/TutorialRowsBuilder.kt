/*
 * Builds the accessible rows for the tutorial screens: the category home, the pages of an article
 * list, and the user's own tutorials. Each row id is a prefix followed by a numeric id, and the
 * IdFromRow functions parse that id back out. Items with an id of 0 or below still get a row, but
 * it is built with opensDetail false.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.TutorialCategory
import cn.syvinia.app.model.TutorialDetail
import cn.syvinia.app.model.TutorialPage
import cn.syvinia.app.model.TutorialSummary

object TutorialRowsBuilder {
    const val HOME_ID = "tutorial-home"
    const val MINE_ID = "tutorial-mine"
    const val NEXT_ID = "tutorial-next"
    const val PREVIOUS_ID = "tutorial-previous"
    const val PUBLISH_ID = "tutorial-publish"

    /** 默认教程分类。 */
    val DEFAULT_CATEGORIES = listOf(
        TutorialCategory(id = 21, name = "AI"),
        TutorialCategory(id = 20, name = "手机"),
        TutorialCategory(id = 19, name = "电脑"),
        TutorialCategory(id = 22, name = "生活"),
        TutorialCategory(id = 23, name = "推拿")
    )

    fun homeRows(): List<AccessibleRow> = homeRows(DEFAULT_CATEGORIES)

    /**
     * Category rows come first, in fixed order, followed by the publish row and the mine row. A
     * blank category name falls back to the default name for that id.
     */
    fun homeRows(categories: List<TutorialCategory>): List<AccessibleRow> {
        val ordered = orderedCategories(categories)
        return ordered.map {
            AccessibleRow(
                id = "tutorial-category:${it.id}",
                label = it.name.ifBlank { categoryName(it.id) }
            )
        } + listOf(
            AccessibleRow(id = "tutorial-publish", label = "发布教程"),
            AccessibleRow(id = "tutorial-mine", label = "我的教程")
        )
    }

    /**
     * Keeps only ids 19 to 23, drops duplicate ids while keeping the first occurrence, sorts by
     * categoryOrder, and returns the defaults if nothing is left. Example: ids [19, 99, 21, 19]
     * give [21, 19].
     */
    fun orderedCategories(categories: List<TutorialCategory>): List<TutorialCategory> =
        categories
            .filter { it.id in 19..23 }
            .distinctBy { it.id }
            .sortedBy { categoryOrder(it.id) }
            .ifEmpty { DEFAULT_CATEGORIES }

    /**
     * Shows either a single placeholder row that does not open anything, or one row per item,
     * followed by optional previous and next rows. The next row depends only on page.hasNext.
     */
    fun listRows(page: TutorialPage): List<AccessibleRow> {
        val rows = mutableListOf<AccessibleRow>()
        if (page.items.isEmpty()) {
            rows += AccessibleRow(
                id = "tutorial-empty",
                label = "该分类暂时没有教程",
                opensDetail = false
            )
        } else {
            rows += page.items.map(::articleRow)
        }
        if (PaginationRules.showPrevious(page.page)) rows += AccessibleRow(PREVIOUS_ID, "上一页")
        if (page.hasNext) rows += AccessibleRow(NEXT_ID, "下一页")
        return rows
    }

    /**
     * An empty list yields a single placeholder row that does not open detail.
     */
    fun mineRows(items: List<TutorialDetail>): List<AccessibleRow> = items.map {
        AccessibleRow(
            id = "tutorial-draft:${it.id}",
            label = formatMine(it),
            opensDetail = it.id > 0
        )
    }.ifEmpty {
        listOf(AccessibleRow("tutorial-empty", "还没有发布教程", opensDetail = false))
    }

    /**
     * Example: "tutorial-article:42" gives 42. "tutorial-next" lacks the prefix, so substringAfter
     * returns "" and the result is 0.
     */
    fun articleIdFromRow(rowId: String): Int =
        rowId.substringAfter("tutorial-article:", "").toIntOrNull() ?: 0

    fun categoryIdFromRow(rowId: String): Int =
        rowId.substringAfter("tutorial-category:", "").toIntOrNull() ?: 0

    fun draftIdFromRow(rowId: String): Int =
        rowId.substringAfter("tutorial-draft:", "").toIntOrNull() ?: 0

    /**
     * Searches only the defaults, so any other id gives "".
     */
    fun categoryName(categoryId: Int): String =
        DEFAULT_CATEGORIES.firstOrNull { it.id == categoryId }?.name.orEmpty()

    private fun articleRow(item: TutorialSummary): AccessibleRow = AccessibleRow(
        id = "tutorial-article:${item.id}",
        label = formatSummary(item),
        opensDetail = item.id > 0,
        summaryLabel = "云收藏"
    )

    /**
     * Joins the non-blank parts with a full-width comma. In the excerpt, each run of line breaks
     * or tabs becomes one space so the label stays on one line.
     */
    private fun formatSummary(item: TutorialSummary): String = listOfNotBlank(
        item.title.ifBlank { "未命名教程" },
        item.categoryName?.takeIf { it.isNotBlank() }?.let { "分类：$it" },
        item.publisher?.takeIf { it.isNotBlank() }?.let { "作者：$it" },
        item.date?.takeIf { it.isNotBlank() }?.let { "时间：$it" },
        item.excerpt?.takeIf { it.isNotBlank() }?.let { cleanLine(it) }
    ).joinToString("，")

    private fun formatMine(item: TutorialDetail): String = listOfNotBlank(
        item.title.ifBlank { "未命名教程" },
        item.categoryName?.takeIf { it.isNotBlank() }?.let { "分类：$it" },
        item.statusText?.takeIf { it.isNotBlank() }?.let { "状态：$it" },
        item.date?.takeIf { it.isNotBlank() }?.let { "时间：$it" }
    ).joinToString("，")

    /**
     * Null and blank parts are both dropped, so a missing field adds no extra separator.
     */
    private fun listOfNotBlank(vararg values: String?) = values
        .filterNotNull()
        .filter { it.isNotBlank() }

    private fun cleanLine(value: String): String =
        value.replace(Regex("[\\r\\n\\t]+"), " ").trim()

    /**
     * Rank used by sortedBy. Unknown ids would sort last, but orderedCategories filters them out
     * before sorting.
     */
    private fun categoryOrder(id: Int): Int = when (id) {
        21 -> 0
        20 -> 1
        19 -> 2
        22 -> 3
        23 -> 4
        else -> Int.MAX_VALUE
    }
}
