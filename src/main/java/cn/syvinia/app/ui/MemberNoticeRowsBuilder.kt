/*
 * Builds the accessible row list for the paged notice screens: each article becomes a row whose id
 * embeds the article id, then paging rows, then navigation rows that differ between the home and
 * subcategory lists. articleId reverses the row id prefix so a click handler can recover the
 * article id.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.ArticleSummary

internal object MemberNoticeRowsBuilder {
    const val ROOT_CATEGORY_ID = "8"
    const val LATEST_SUBCATEGORY_ID = "16"
    const val HELP_SUBCATEGORY_ID = "15"
    const val PAGE_SIZE = 20

    fun buildHome(articles: List<ArticleSummary>, page: Int): List<AccessibleRow> =
        articleRows(articles) + pageRows(articles, page) + listOf(
            AccessibleRow("notice_help", "操作帮助"),
            AccessibleRow("back_member_center", "返回会员中心"),
        )

    fun buildSubcategory(articles: List<ArticleSummary>, page: Int): List<AccessibleRow> =
        articleRows(articles) + pageRows(articles, page) + listOf(
            AccessibleRow("back_latest_notice", "返回最新公告"),
        )

    fun articleId(rowId: String): String = rowId.removePrefix("notice_")

    private fun articleRows(articles: List<ArticleSummary>): List<AccessibleRow> {
        // Articles with a null or blank id still get a row, but it is disabled and its id is just
        // "notice_", so articleId would return an empty string for it.
        val rows = articles.map { article ->
            AccessibleRow(
                id = "notice_${article.id.orEmpty()}",
                title = article.title.orEmpty().ifBlank { "未命名公告" },
                enabled = !article.id.isNullOrBlank(),
            )
        }
        return rows.ifEmpty { listOf(AccessibleRow("empty", "该分类下还无内容")) }
    }

    private fun pageRows(articles: List<ArticleSummary>, page: Int): List<AccessibleRow> = buildList {
        if (page > 1) add(AccessibleRow("prev_page", "上一页"))
        // Next page is offered only when this page came back full: 20 articles show it, 19 do not.
        if (articles.size >= PAGE_SIZE) add(AccessibleRow("next_page", "下一页"))
    }
}
