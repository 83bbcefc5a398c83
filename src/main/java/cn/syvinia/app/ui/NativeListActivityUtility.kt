package cn.syvinia.app.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import cn.syvinia.app.model.TcmSearchPage
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.TcmTextFormatter
import kotlinx.coroutines.launch

/** The 快查 menu: search, TCM and stocks open here; the other tools open through openUtilityToolRow. */
internal fun NativeListActivity.showUtilityHome() {
    showRows("快查", UtilityRowsBuilder.homeRows(), onOpen = { row, _ ->
        when (row.id) {
            "global_search" -> {
                showLoading("正在加载搜索分类，请稍候。")
                lifecycleScope.launch {
                    // A failed fetch leaves the stored (or built-in) catalog in use.
                    viewModel.globalSearchCatalog()
                    navigate { showGlobalSearchHome() }
                }
            }
            "tcm" -> navigate { showTcmSearch() }
            "stock" -> navigate { showStockSearch(stockSearchState.mode) }
            else -> openUtilityToolRow(row)
        }
    })
}

/** The 中医查询 page: the looked-up kind, the keyword and the last page of results. */
data class TcmSearchState(
    val type: String = "acupoint",
    val query: String = "",
    val result: TcmSearchPage? = null,
    val status: String = "",
)

/** tcm_search.asp's type values; the code names none, so they follow TcmItem's groups of fields. */
private val tcmTypes = listOf("acupoint" to "穴位", "herb" to "中药", "formula" to "方剂", "syndrome" to "病证", "muscle" to "肌肉")

internal fun NativeListActivity.showTcmSearch() {
    val state = tcmSearchState
    val typeSelector = utilitySpinner("查询类别", tcmTypes.map { it.second }, tcmTypes.indexOfFirst { it.first == state.type })
    val input = formField("输入名称、拼音或关键词", state.query)
    val search = actionButton("查询") {
        runTcmSearch(tcmTypes[typeSelector.selectedItemPosition].first, input.text.toString(), 1)
    }
    val page = state.result
    val rows = page?.let { result ->
        result.items.map { item ->
            AccessibleRow(
                "tcm_item_${item.id}",
                item.name,
                summary = listOf(item.category, item.pinyin, item.aliases).filter { it.isNotBlank() }.joinToString("，"),
            )
        }.ifEmpty { listOf(AccessibleRow("tcm_empty", "未找到相关内容，请更换关键词重试。", readOnly = true)) } +
            utilityPagingRows("tcm", result.hasPrevious, result.hasNext)
    }.orEmpty()
    showRows("中医查询", rows, column(typeSelector, input, search), onOpen = { row, _ ->
        if (page == null) return@showRows
        when (row.id) {
            "tcm_previous" -> runTcmSearch(page.type, page.query, page.page - 1)
            "tcm_next" -> runTcmSearch(page.type, page.query, page.page + 1)
            else -> page.items.firstOrNull { "tcm_item_${it.id}" == row.id }?.let { item ->
                navigate { showUtilityText(item.name, TcmTextFormatter.detail(item, page.disclaimer)) }
            }
        }
    })
    showInlineStatus(state.status)
}

private fun NativeListActivity.runTcmSearch(type: String, query: String, page: Int) {
    showInlineStatus("正在查询，请稍候。")
    lifecycleScope.launch {
        tcmSearchState = when (val result = viewModel.tcmSearch(type, query, page)) {
            is AppResult.Success -> TcmSearchState(type, query, result.value, "第${result.value.page}页，共${result.value.total}条。")
            is AppResult.Error -> tcmSearchState.copy(type = type, query = query, status = result.message)
        }
        showTcmSearch()
    }
}

/**
 * A text shown line by line, or with [paragraphs] block by block (blocks part at blank lines), each a
 * read-only row, then the page's own action rows, with its [buttons] below.
 */
internal fun NativeListActivity.showUtilityText(
    title: String,
    text: String,
    vararg buttons: Button,
    paragraphs: Boolean = false,
    actions: List<AccessibleRow> = emptyList(),
    onAction: (AccessibleRow) -> Unit = {},
) {
    val parts = if (paragraphs) text.split(Regex("\n\\s*\n")).map(String::trim) else text.lines()
    val lines = parts.filter { it.isNotBlank() }
        .mapIndexed { index, line -> AccessibleRow("utility_line_$index", line, readOnly = true) }
    showRows(title, lines + actions, column(*buttons), onOpen = { row, _ -> onAction(row) })
}

/** The previous and next rows of a paged list, ids <prefix>_previous and <prefix>_next. */
internal fun utilityPagingRows(prefix: String, hasPrevious: Boolean, hasNext: Boolean): List<AccessibleRow> = buildList {
    if (hasPrevious) add(AccessibleRow("${prefix}_previous", "上一页"))
    if (hasNext) add(AccessibleRow("${prefix}_next", "下一页"))
}

/** A selector that opens its choices in a dialog titled with [description]. */
internal fun NativeListActivity.utilitySpinner(description: String, labels: List<String>, selected: Int): Spinner =
    Spinner(this, Spinner.MODE_DIALOG).apply {
        contentDescription = description
        prompt = description
        setUtilityChoices(labels)
        setSelection(selected.coerceAtLeast(0))
    }

internal fun Spinner.setUtilityChoices(labels: List<String>) {
    adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, labels).apply {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}

/** Opens [url] in the in-app web page; false when the page would refuse it. */
internal fun NativeListActivity.openUtilityWeb(url: String, title: String): Boolean {
    if (!ToolWebViewPolicy.isAllowedUrl(url)) return false
    startActivity(Intent(this, ToolWebViewActivity::class.java).putExtra("url", url).putExtra("title", title))
    return true
}

/** Moves accessibility focus to the row [rowId] of the list on screen, if it holds one. */
internal fun NativeListActivity.focusUtilityRow(rowId: String) {
    fun find(view: View): RecyclerView? = view as? RecyclerView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
    val list = find(window.decorView) ?: return
    val index = (list.adapter as? AccessibleRowAdapter)?.rows?.indexOfFirst { it.id == rowId } ?: return
    if (index < 0) return
    list.scrollToPosition(index)
    list.post { list.findViewHolderForAdapterPosition(index)?.itemView?.let(::restoreAccessibilityFocus) }
}
