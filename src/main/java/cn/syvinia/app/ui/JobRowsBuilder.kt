/*
 * Builds the row lists for job listing screens from a JobPage and the current page number. The
 * main view frames the article and pagination rows between a publish row and the recruit and seek
 * rows, while a category view shows only articles and pagination. An empty page turns into a
 * single non-openable row with id "empty", and the previous row depends on
 * PaginationRules.showPrevious.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.JobPage

object JobRowsBuilder {
    const val PUBLISH_ID = "__job_publish"
    const val RECRUIT_ID = "__job_recruit"
    const val SEEK_ID = "__job_seek"
    const val PREVIOUS_ID = "__job_previous"
    const val NEXT_ID = "__job_next"

    fun mainRows(page: Int, pageData: JobPage): List<AccessibleRow> = buildList {
        add(AccessibleRow(PUBLISH_ID, "发布信息"))
        addAll(articleRows(pageData))
        addAll(paginationRows(page, pageData))
        add(AccessibleRow(RECRUIT_ID, "招聘"))
        add(AccessibleRow(SEEK_ID, "求职"))
    }

    fun categoryRows(page: Int, pageData: JobPage): List<AccessibleRow> =
        articleRows(pageData) + paginationRows(page, pageData)

    /**
     * Articles with a blank id are still listed, but they cannot be opened and get no favorite
     * action text.
     */
    private fun articleRows(pageData: JobPage): List<AccessibleRow> =
        pageData.items.map { article ->
            AccessibleRow(
                id = article.id,
                text = article.title.ifBlank { "未命名信息" },
                descriptionText = article.excerpt,
                openable = article.id.isNotBlank(),
                favoriteText = if (article.id.isNotBlank()) "云收藏" else "",
            )
        }.ifEmpty { listOf(AccessibleRow("empty", "该分类下还无内容", openable = false)) }

    private fun paginationRows(page: Int, pageData: JobPage): List<AccessibleRow> = buildList {
        if (PaginationRules.showPrevious(page)) add(AccessibleRow(PREVIOUS_ID, "上一页"))
        if (pageData.hasNext) add(AccessibleRow(NEXT_ID, "下一页"))
    }
}
