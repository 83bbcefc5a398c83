package cn.syvinia.app.ui

import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.repository.AppResult
import kotlinx.coroutines.launch
import org.jsoup.Jsoup

/** 资讯: the two groups over categories.asp (DynamicCategoryMenuBuilder). */
internal fun NativeListActivity.showInfoHome(): Unit = loadInto("正在加载资讯", { viewModel.categories() }) { categories ->
    infoCategories = categories
    showRows("资讯", DynamicCategoryMenuBuilder.rowsFor(categories, "视障信息", includeCourseEntry = false), onOpen = { row, _ ->
        navigate { showNewsGroup(row.title, row.id) }
    })
}

private fun NativeListActivity.showNewsGroup(title: String, groupId: String) {
    showRows(title, DynamicCategoryMenuBuilder.newsGroupRows(infoCategories, groupId), onOpen = { row, _ ->
        when (row.id) {
            DynamicCategoryMenuBuilder.ZGMX_ENTRY_ID -> navigate { showZgmxList(1) }
            DynamicCategoryMenuBuilder.SINA_NEWS_ENTRY_ID -> navigate { showSinaNewsCategories() }
            DynamicCategoryMenuBuilder.ZOL_NEWS_ENTRY_ID -> navigate { showZolNewsCategories(row.title, null) }
            DynamicCategoryMenuBuilder.PENGPAI_NEWS_ENTRY_ID -> navigate { showPengpaiNewsCategories() }
            DynamicCategoryMenuBuilder.ITHOME_ENTRY_ID -> navigate { showIthomeCategories() }
            DynamicCategoryMenuBuilder.AIBASE_DAILY_ENTRY_ID -> navigate { showAibaseDailyList(1) }
            DynamicCategoryMenuBuilder.TOPHUB_ENTRY_ID, DynamicCategoryMenuBuilder.CHINA_SCIENCE_ENTRY_ID -> showInlineStatus("该功能正在接入。")
            else -> navigate { showArticleList(row.title, row.id, "", 1, false) }
        }
    })
}

/** A page of articles (LoadArticleList); paging replaces the page on screen. */
internal fun NativeListActivity.showArticleList(title: String, categoryId: String, subcategoryId: String, page: Int, audio: Boolean) {
    currentRenderer = { showArticleList(title, categoryId, subcategoryId, page, audio) }
    lifecycleScope.launch { loadArticleList(title, categoryId, subcategoryId, page, audio) }
}

internal fun NativeListActivity.showArticleDetail(id: String, audio: Boolean): Unit = loadInto("正在打开文章", { viewModel.article(id) }) { article ->
    showReader(
        article.title.orEmpty().ifBlank { "未命名文章" },
        listOf("日期：" to article.date, "来源：" to article.source, "阅读：" to article.views),
        article.contentText.orEmpty().ifBlank { htmlText(article.contentHtml.orEmpty()) },
        article.url.orEmpty(),
    )
}

private fun NativeListActivity.showZgmxList(page: Int): Unit = loadPaged("中国盲协", page, { viewModel.zgmxList(page) }, { showZgmxList(it) }) { result ->
    val rows = result.items.map { AccessibleRow(it.id, it.title, subtitle = it.date) }
    pagedRows("中国盲协", page, rows, result.currentPage < result.totalPages, { showZgmxList(it) }) { row ->
        navigate { showZgmxDetail(row.id) }
    }
}

private fun NativeListActivity.showZgmxDetail(id: String): Unit = loadInto("正在打开文章", { viewModel.zgmxDetail(id) }) { article ->
    showReader(
        article.title,
        listOf("日期：" to article.date, "来源：" to article.source),
        article.contentText.ifBlank { htmlText(article.contentHtml) },
        article.url,
    )
}

private fun NativeListActivity.showSinaNewsCategories(): Unit = loadInto("正在加载新浪新闻", { viewModel.sinaNewsCategories() }) { categories ->
    categoryRows("新浪新闻", categories.map { AccessibleRow(it.id, it.name) }) { row ->
        navigate { showSinaNewsList(row.title, row.id, 1) }
    }
}

private fun NativeListActivity.showSinaNewsList(title: String, category: String, page: Int): Unit =
    loadPaged(title, page, { viewModel.sinaNewsList(category, page) }, { showSinaNewsList(title, category, it) }) { result ->
        val rows = result.items.map { AccessibleRow(it.id, it.title, subtitle = listOf(it.pubTime, it.summary).joinText()) }
        pagedRows(title, page, rows, result.hasNext, { showSinaNewsList(title, category, it) }) { row ->
            navigate {
                loadInto("正在打开文章", { viewModel.sinaNewsDetail(row.id) }) {
                    showReader(it.title, listOf("日期：" to it.pubTime, "来源：" to it.source), it.contentText, it.url)
                }
            }
        }
    }

/** 中关村新闻: a category with children opens them first; the list asks for the pair. */
private fun NativeListActivity.showZolNewsCategories(title: String, parentId: String?): Unit = loadInto("正在加载中关村新闻", { viewModel.zolNewsCategories() }) { categories ->
    val shown = if (parentId == null) categories else categories.firstOrNull { it.id == parentId }?.children.orEmpty()
    categoryRows(title, shown.map { AccessibleRow(it.id, it.name, hasChildren = it.children.isNotEmpty()) }) { row ->
        val category = shown.first { it.id == row.id }
        when {
            parentId != null -> navigate { showZolNewsList(row.title, parentId, row.id, 1) }
            category.children.isNotEmpty() -> navigate { showZolNewsCategories(row.title, row.id) }
            else -> navigate { showZolNewsList(row.title, row.id, null, 1) }
        }
    }
}

private fun NativeListActivity.showZolNewsList(title: String, category: String, subcategory: String?, page: Int): Unit =
    loadPaged(title, page, { viewModel.zolNewsList(category, subcategory, page) }, { showZolNewsList(title, category, subcategory, it) }) { result ->
        val rows = result.items.map { AccessibleRow(it.id, it.title, subtitle = listOf(it.pubTime, it.summary).joinText()) }
        pagedRows(title, page, rows, result.hasNext, { showZolNewsList(title, category, subcategory, it) }) { row ->
            navigate {
                loadInto("正在打开文章", { viewModel.zolNewsDetail(row.id) }) {
                    showReader(it.title, listOf("日期：" to it.pubTime, "来源：" to it.source), it.contentText, it.url)
                }
            }
        }
    }

private fun NativeListActivity.showPengpaiNewsCategories(): Unit = loadInto("正在加载澎湃新闻", { viewModel.pengpaiNewsCategories() }) { categories ->
    categoryRows("澎湃新闻", categories.map { AccessibleRow(it.id, it.name) }) { row ->
        navigate { showPengpaiNewsList(row.title, row.id, 1) }
    }
}

private fun NativeListActivity.showPengpaiNewsList(title: String, category: String, page: Int): Unit =
    loadPaged(title, page, { viewModel.pengpaiNewsList(category, page) }, { showPengpaiNewsList(title, category, it) }) { result ->
        val rows = result.items.map { AccessibleRow(it.id, it.title, subtitle = listOf(it.pubTime, it.summary).joinText()) }
        pagedRows(title, page, rows, result.hasNext, { showPengpaiNewsList(title, category, it) }) { row ->
            navigate {
                loadInto("正在打开文章", { viewModel.pengpaiNewsDetail(row.id) }) {
                    showReader(it.title, listOf("日期：" to it.pubTime, "来源：" to it.source), it.contentText, it.url)
                }
            }
        }
    }

private fun NativeListActivity.showIthomeCategories(): Unit = loadInto("正在加载IT之家", { viewModel.ithomeCategories() }) { categories ->
    categoryRows("IT之家", categories.map { AccessibleRow(it.id, it.name) }) { row ->
        navigate { showIthomeList(row.title, row.id, 1) }
    }
}

private fun NativeListActivity.showIthomeList(title: String, category: String, page: Int): Unit =
    loadPaged(title, page, { viewModel.ithomeList(category, page) }, { showIthomeList(title, category, it) }) { result ->
        val rows = result.items.map { AccessibleRow(it.id, it.title, subtitle = listOf(it.pubTime, it.summary).joinText()) }
        pagedRows(title, page, rows, result.hasNext, { showIthomeList(title, category, it) }) { row ->
            navigate {
                loadInto("正在打开文章", { viewModel.ithomeDetail(row.id) }) {
                    showReader(it.title, listOf("日期：" to it.pubTime, "来源：" to it.source), it.contentText, it.url)
                }
            }
        }
    }

private fun NativeListActivity.showAibaseDailyList(page: Int): Unit =
    loadPaged("今日AI日报", page, { viewModel.aibaseDailyList(page) }, { showAibaseDailyList(it) }) { result ->
        val rows = result.items.map { AccessibleRow(it.id, it.title, subtitle = listOf(it.pubTime, it.summary).joinText()) }
        pagedRows("今日AI日报", page, rows, result.hasNext, { showAibaseDailyList(it) }) { row ->
            navigate {
                loadInto("正在打开文章", { viewModel.aibaseDailyDetail(row.id) }) {
                    showReader(it.title, listOf("日期：" to it.pubTime, "来源：" to it.source), it.contentText, it.url)
                }
            }
        }
    }

/** Loads, then draws the answer or shows its error, unless the user has left the page meanwhile. */
internal fun <T> NativeListActivity.loadInto(loading: String, request: suspend () -> AppResult<T>, render: (T) -> Unit) {
    showLoading(loading)
    val page = currentRenderer
    lifecycleScope.launch {
        val result = request()
        if (currentRenderer !== page) return@launch
        when (result) {
            is AppResult.Success -> render(result.value)
            is AppResult.Error -> showMessage(result.message)
        }
    }
}

/** As loadInto for a page of a paged list: the page on screen becomes [reopen] of this page. */
private fun <T> NativeListActivity.loadPaged(
    title: String,
    page: Int,
    request: suspend () -> AppResult<T>,
    reopen: (Int) -> Unit,
    render: (T) -> Unit,
) {
    currentRenderer = { reopen(page) }
    loadInto("正在加载$title", request, render)
}

private fun NativeListActivity.categoryRows(title: String, rows: List<AccessibleRow>, open: (AccessibleRow) -> Unit) =
    showRows(title, rows.ifEmpty { listOf(AccessibleRow("empty", "暂无分类", readOnly = true)) }, onOpen = { row, _ ->
        if (!row.readOnly) open(row)
    })

/** A list page titled "标题，第N 页" with 上一页/下一页 below it (PaginationRules for previous). */
private fun NativeListActivity.pagedRows(
    title: String,
    page: Int,
    rows: List<AccessibleRow>,
    hasNext: Boolean,
    turn: (Int) -> Unit,
    open: (AccessibleRow) -> Unit,
) {
    val footer = if (PaginationRules.showPrevious(page) || hasNext) {
        LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            if (PaginationRules.showPrevious(page)) addView(actionButton("上一页") { turn(page - 1) })
            if (hasNext) addView(actionButton("下一页") { turn(page + 1) })
        }
    } else {
        null
    }
    showRows(
        "$title，第$page 页",
        rows.ifEmpty { listOf(AccessibleRow("empty", "暂无内容", readOnly = true)) },
        footer,
        onOpen = { row, _ -> if (!row.readOnly) open(row) },
    )
}

/**
 * An article to read: its details, then each paragraph as a row, then the original link, which
 * opens in the browser.
 */
internal fun NativeListActivity.showReader(
    title: String,
    details: List<Pair<String, String?>>,
    body: String,
    url: String,
    footer: View? = null,
) {
    val rows = details.filter { !it.second.isNullOrBlank() }.map { AccessibleRow("detail", it.first + it.second, readOnly = true) } +
        body.lines().map { it.trim() }.filter { it.isNotEmpty() }.ifEmpty { listOf("暂无正文。") }
            .mapIndexed { index, text -> AccessibleRow("body_$index", text, readOnly = true) } +
        listOfNotNull(url.takeIf { it.isNotBlank() }?.let { AccessibleRow("original", "打开原文", subtitle = it) })
    showRows(title, rows, footer, onOpen = { row, _ ->
        if (row.id == "original") {
            runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                .onFailure { showMessage("没有可以打开链接的应用。") }
        }
    })
}

private fun htmlText(html: String): String =
    Jsoup.parse(html.replace(Regex("(?i)</p\\s*>|<br\\s*/?>"), "$0\n")).body().wholeText().trim()

private fun List<String>.joinText(): String = filter { it.isNotBlank() }.joinToString("，")
