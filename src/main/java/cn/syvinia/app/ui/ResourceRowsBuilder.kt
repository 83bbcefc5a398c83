/*
 * Builds the flat list of accessible rows for a resource page. The main list wraps article and
 * paging rows between a publish row and two section rows, while category lists hold only articles
 * and paging. Article row ids carry a "resource_" prefix that resourceIdFromRow strips again.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.ResourcePage

object ResourceRowsBuilder {
    const val PUBLISH_ID = "resource_publish"
    const val OFFICIAL_ID = "resource_official"
    const val MEMBER_SHARE_ID = "resource_member_share"
    const val PREVIOUS_ID = "prev_page"
    const val NEXT_ID = "next_page"

    fun mainRows(page: Int, pageData: ResourcePage): List<AccessibleRow> =
        buildList {
            add(AccessibleRow(id = PUBLISH_ID, label = "发布资源"))
            addAll(articleRows(pageData))
            addAll(paginationRows(page, pageData))
            add(AccessibleRow(id = OFFICIAL_ID, label = "官方推荐"))
            add(AccessibleRow(id = MEMBER_SHARE_ID, label = "会员分享"))
        }

    fun categoryRows(page: Int, pageData: ResourcePage): List<AccessibleRow> =
        articleRows(pageData) + paginationRows(page, pageData)

    /**
     * Strips the prefix added in articleRows, so "resource_42" gives "42"; ids without it come
     * back unchanged.
     */
    fun resourceIdFromRow(rowId: String): String =
        rowId.removePrefix("resource_")

    private fun articleRows(pageData: ResourcePage): List<AccessibleRow> =
        pageData.items.map { summary ->
            val prefix = if (summary.isTop) "置顶 " else ""
            // Pinned items get a label prefix; a blank summary id turns off the collect action and
            // leaves its label empty.
            AccessibleRow(
                id = "resource_${summary.id}",
                label = prefix + summary.title.ifBlank { "未命名资源" },
                hasCollect = summary.id.isNotBlank(),
                collectLabel = if (summary.id.isNotBlank()) "云收藏" else ""
            )
        }
            .ifEmpty {
                // An empty page yields one non-collectable placeholder row, so the list is never
                // empty.
                listOf(
                    AccessibleRow(
                        id = "empty",
                        label = "该分类下还无内容",
                        hasCollect = false
                    )
                )
            }

    private fun paginationRows(page: Int, pageData: ResourcePage): List<AccessibleRow> =
        buildList {
            // Previous depends only on the page number, next only on the page data's hasNext flag.
            if (PaginationRules.showPrevious(page)) add(AccessibleRow(id = PREVIOUS_ID, label = "上一页"))
            if (pageData.hasNext) add(AccessibleRow(id = NEXT_ID, label = "下一页"))
        }
}
