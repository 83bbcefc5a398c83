/*
 * Loads one page of articles for a category and subcategory, maps each article to an accessible
 * row, and shows the rows with an optional pager footer. The previous and next buttons call
 * showArticleList with the page minus or plus one, so paging re-enters this flow for the new page.
 * The open and favorite callbacks both capture the fetched list held in result.
 */
package cn.syvinia.app.ui

import android.view.Gravity
import android.widget.LinearLayout
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.repository.AppResult

suspend fun NativeListActivity.loadArticleList(
    title: String,
    categoryId: String,
    subcategoryId: String,
    page: Int,
    audio: Boolean
) {
    showLoading("正在加载$title")
    when (val result = viewModel.articles(categoryId, subcategoryId, page)) {
        is AppResult.Success -> {
            val safePageSize = result.value.size
            // An article with a null or blank id becomes a disabled row with no badge, so it
            // cannot be opened; its id falls back to an empty string.
            val rows = result.value.map {
                AccessibleRow(
                    id = it.id.orEmpty(),
                    title = it.title.orEmpty().ifBlank { "未命名文章" },
                    description = it.excerpt.orEmpty(),
                    enabled = !it.id.isNullOrBlank(),
                    badge = if (it.id.isNullOrBlank()) "" else "云收藏"
                )
            }
            // The returned item count drives all three PaginationRules checks. When there is no
            // footer, null is passed on to showRows.
            val footer = if (PaginationRules.hasFooter(page, safePageSize)) {
                LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER
                    if (PaginationRules.showPrevious(page)) {
                        addView(actionButton("上一页") { showArticleList(title, categoryId, subcategoryId, page - 1, audio) })
                    }
                    if (PaginationRules.showNext(safePageSize)) {
                        addView(actionButton("下一页") { showArticleList(title, categoryId, subcategoryId, page + 1, audio) })
                    }
                }
            } else {
                null
            }
            // An empty page is replaced by one disabled placeholder row. Favoriting returns false
            // when the row id matches no fetched article, and returns true otherwise.
            showRows(
                title = "$title，第$page 页",
                rows = rows.ifEmpty { listOf(AccessibleRow("empty", "该分类下还无内容", enabled = false)) },
                footer = footer,
                onOpen = { row, _ ->
                    if (row.enabled) navigate { showArticleDetail(row.id, audio) }
                },
                onFavorite = { row, view ->
                    val article = result.value.firstOrNull { it.id == row.id } ?: return@showRows false
                    val favoriteType = if (audio) "audio" else "article"
                    val source = "syvinia"
                    val item = FavoriteItem(
                        kind = favoriteType,
                        source = source,
                        id = row.id,
                        title = row.title,
                        subtitle = title,
                        url = article.url.orEmpty()
                    )
                    addFavoriteFromRow(item, view)
                    true
                }
            )
        }
        is AppResult.Error -> showMessage(result.message)
    }
}
