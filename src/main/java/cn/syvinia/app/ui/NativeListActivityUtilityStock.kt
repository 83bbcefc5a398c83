/*
 * Runs the stock lookup page and the stock pages reached from it. stockSearchState holds the mode,
 * query, status and the latest result. renderStockSearch draws the form and its rows from that
 * state, and startStockSearch disables the current search button and launches runStockSearch with
 * that button and the status view. handleStockSearchError enables the button again and keeps the
 * message in state. openStockRow dispatches on row ids: actions and paging reuse the stored mode
 * and query, and the menu rows open the overview, ranking, picker, watchlist and live-news pages,
 * which load through loadPage. The picker can run twice, once to learn the charge and once after
 * the user confirms it.
 */
package cn.syvinia.app.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.StockAnnouncementResult
import cn.syvinia.app.model.StockGubaListResult
import cn.syvinia.app.model.StockGubaThread
import cn.syvinia.app.model.StockHistoryResult
import cn.syvinia.app.model.StockPickerResult
import cn.syvinia.app.model.StockQuote
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.StockTextFormatter
import kotlinx.coroutines.launch

/** The 股票查询 page: the code or name asked, the lookup mode and what it found. */
data class StockSearchState(
    val query: String = "",
    val mode: String = "quote",
    val status: String = "",
    val quote: StockQuote? = null,
    val history: StockHistoryResult? = null,
    val announcements: StockAnnouncementResult? = null,
    val guba: StockGubaListResult? = null,
)

/** The stock pages other than the lookup itself. */
private fun stockHomeRows(): List<AccessibleRow> = listOf(
    AccessibleRow("stock_overview", "今日概况"),
    AccessibleRow("stock_rank", "涨跌排行"),
    AccessibleRow("stock_picker", "智能选股"),
    AccessibleRow("stock_watchlist", "我的自选"),
    AccessibleRow(StockRowsBuilder.FinanceLiveRowId, StockRowsBuilder.FinanceLiveTitle),
)

/**
 * Added after the announcement and guba lists; openStockRow answers it by going back to quote
 * mode.
 */
private val stockBackRow = AccessibleRow("stock_back", "返回")

internal fun NativeListActivity.showStockSearch(mode: String) {
    /**
     * The mode is stored before drawing, so the rows and a later redraw both follow it.
     */
    stockSearchState = stockSearchState.copy(mode = mode)
    renderStockSearch(mode)
}

/** Draws the lookup form and, below the title, the rows of the result of [mode] (the stock menu before any). */
internal fun NativeListActivity.renderStockSearch(mode: String) {
    val state = stockSearchState
    val modes = StockRowsBuilder.searchModes()
    // The mode selector starts on the entry whose key equals mode.
    val modeSelector = utilitySpinner("查询方式", modes.map { it.label }, modes.indexOfFirst { it.key == mode })
    val input = formField("输入股票代码、名称或首字母", state.query)
    val search = actionButton("查询") {
        // The mode is read from the selector at click time, not from mode, and the search always
        // starts at page 1.
        startStockSearch(modes[modeSelector.selectedItemPosition].key, input.text.toString(), 1)
    }
    // Holds the button of the latest draw; startStockSearch disables this button, including for
    // searches started from rows.
    stockSearchButton = search
    val announcements = state.announcements
    val guba = state.guba
    // A list is shown only when the drawn mode already has its result. Every other case, such as
    // history mode or quote mode before any lookup, shows the stock menu.
    val rows = when {
        mode == "quote" && state.quote != null -> StockRowsBuilder.quoteActions()
        // The paging rows use the stock_page prefix, which openStockRow answers.
        mode == "announcements" && announcements != null -> StockRowsBuilder.announcementRows(announcements) +
            utilityPagingRows("stock_page", announcements.hasPrevious, announcements.hasNext) + stockBackRow
        mode == "guba" && guba != null -> StockRowsBuilder.gubaRows(guba) +
            utilityPagingRows("stock_page", guba.hasPrevious, guba.hasNext) + stockBackRow
        else -> stockHomeRows()
    }
    showRows("股票查询", rows, column(modeSelector, input, search), onOpen = { row, view -> openStockRow(row, view) })
    // The status comes from state, so the last message survives a redraw.
    showInlineStatus(state.status)
    // A pending focus target is used once: it is cleared before focusing, so later redraws do not
    // move focus again.
    pendingStockListFocusId?.let { id ->
        pendingStockListFocusId = null
        focusUtilityRow(id)
    }
}

private fun NativeListActivity.startStockSearch(mode: String, query: String, page: Int) {
    // Without a drawn form there is no button, and the search does not start.
    val button = stockSearchButton ?: return
    // Blocks further clicks while the query runs; handleStockSearchError enables the button again
    // on failure.
    button.isEnabled = false
    showInlineStatus("正在查询，请稍候。")
    lifecycleScope.launch { runStockSearch(mode, query, button, statusView, page) }
}

/**
 * On failure, the button is enabled again, the message is stored so a redraw shows it, and the
 * status view shows and announces it.
 */
internal fun NativeListActivity.handleStockSearchError(searchButton: Button, status: TextView, message: String) {
    searchButton.isEnabled = true
    stockSearchState = stockSearchState.copy(status = message)
    status.text = message
    status.announceForAccessibility(message)
}

/** Looks up [code] on a new stock page, as from a ranking or the watchlist. */
internal fun NativeListActivity.lookUpStock(code: String) {
    // A fresh state keeps only the code, so old results are dropped and the page opens in the
    // default quote mode.
    stockSearchState = StockSearchState(query = code)
    // startStockSearch uses stockSearchButton, which renderStockSearch sets when this page is
    // drawn.
    navigate { showStockSearch(stockSearchState.mode) }
    startStockSearch("quote", code, 1)
}

private fun NativeListActivity.openStockRow(row: AccessibleRow, view: View) {
    val state = stockSearchState
    val quote = state.quote
    // The paging base comes from announcements first, then guba, then 1; with only guba page 3
    // shown, Next asks for page 4.
    val page = state.announcements?.page ?: state.guba?.page ?: 1
    when (row.id) {
        "stock_quote_detail" -> quote?.let { navigate { showUtilityText("${it.name} ${it.code}".trim(), StockTextFormatter.quote(it)) } }
        "stock_refresh" -> startStockSearch("quote", state.query, 1)
        "stock_add_watchlist" -> quote?.let {
            lifecycleScope.launch {
                // Adds the entry stockFavorite builds; the outcome is reported only as a message.
                when (val result = viewModel.addFavorite(stockFavorite(it))) {
                    is AppResult.Success -> showMessage("已添加到我的自选。")
                    is AppResult.Error -> showMessage(result.message)
                }
            }
        }
        "stock_delete_watchlist" -> quote?.let { lifecycleScope.launch { handleRemoveStockFromWatchlist(it, view) } }
        "stock_history_action" -> startStockSearch("history", state.query, 1)
        "stock_announcements_action" -> startStockSearch("announcements", state.query, 1)
        "stock_guba_action" -> startStockSearch("guba", state.query, 1)
        "stock_page_previous" -> startStockSearch(state.mode, state.query, page - 1)
        "stock_page_next" -> startStockSearch(state.mode, state.query, page + 1)
        "stock_back" -> {
            // Back keeps the query but drops results and status; quote mode with no quote then
            // shows the stock menu.
            stockSearchState = StockSearchState(query = state.query)
            showStockSearch("quote")
        }
        "stock_overview" -> navigate { showStockOverview(false) }
        "stock_rank" -> navigate { showStockRank("up") }
        "stock_picker" -> navigate { showStockPicker() }
        "stock_watchlist" -> navigate { showStockWatchlist() }
        StockRowsBuilder.FinanceLiveRowId -> navigate { showFinanceLive(1, false) }
        else -> {
            // Any other id is matched against announcement rows and then guba rows, and a matching
            // item opens its detail page.
            state.announcements?.items?.firstOrNull { StockRowsBuilder.announcementRowId(it) == row.id }?.let { item ->
                navigate {
                    // The open-original action is offered only for a URL that ToolWebViewPolicy
                    // allows.
                    val open = listOf(AccessibleRow("stock_open_web", "打开公告原文")).filter { ToolWebViewPolicy.isAllowedUrl(item.url) }
                    showUtilityText(item.title, StockTextFormatter.announcement(item), actions = open) { openUtilityWeb(item.url, item.title) }
                }
            }
            state.guba?.items?.firstOrNull { StockRowsBuilder.gubaRowId(it) == row.id }?.let { thread ->
                navigate { showStockGubaDetail(thread) }
            }
        }
    }
}

/** The watchlist entry of a quote, as favoriteFromQuote writes it. */
internal fun NativeListActivity.stockFavorite(quote: StockQuote): FavoriteItem = StockRowsBuilder.favoriteFromQuote(quote)

/**
 * The history page shows the summary and moving-average text as read-only lines, then one row per
 * day, then a row back to the lookup.
 */
internal fun NativeListActivity.showStockHistorySummaryDetail(query: String, result: StockHistoryResult) {
    // Blank lines are dropped before numbering, so the third kept line gets the id
    // stock_history_line_2.
    val summary = listOf(StockTextFormatter.historySummary(result), StockTextFormatter.movingAverages(result))
        .joinToString("\n").lines().filter { it.isNotBlank() }
        .mapIndexed { index, line -> AccessibleRow("stock_history_line_$index", line, readOnly = true) }
    val rows = summary + StockRowsBuilder.historyRows(result) + AccessibleRow("back_stock_search", "返回股票查询")
    showRows("$query 历史行情", rows, onOpen = { row, _ ->
        if (row.id == "back_stock_search") {
            // currentRenderer is set to the lookup before it is drawn, so a later redraw shows the
            // form and not this history page.
            currentRenderer = { showStockSearch("quote") }
            showStockSearch("quote")
        } else {
            result.items.firstOrNull { StockRowsBuilder.historyRowId(it) == row.id }?.let { item ->
                navigate { showUtilityText(item.date, StockTextFormatter.historyItem(item)) }
            }
        }
    })
    // Shows the status stored in stockSearchState.
    showInlineStatus(stockSearchState.status)
}

private fun NativeListActivity.showStockGubaDetail(thread: StockGubaThread) {
    // loadPage shows the waiting text, runs the call and hands its value to the block.
    loadPage("正在打开帖子，请稍候。", { viewModel.stockGubaDetail(thread.id, thread.code) }) {
        showUtilityText(it.title, StockTextFormatter.gubaDetail(it))
    }
}

private fun NativeListActivity.showStockOverview(force: Boolean) {
    // force is passed through; the refresh button below passes true.
    loadPage("正在加载今日概况，请稍候。", { viewModel.stockIndices(force) }) { indices ->
        val overview = indices.overview
        showRows(
            overview.title,
            StockRowsBuilder.todayOverviewRows(indices),
            actionButton("刷新") { showStockOverview(true) },
            onOpen = { _, _ -> },
        )
        // The session text and the update time are joined, and blank parts are skipped.
        showInlineStatus(listOf(overview.sessionText, overview.updatedAt).filter { it.isNotBlank() }.joinToString("，"))
    }
}

/** The ranking of [type]: up (涨幅榜) or down (跌幅榜), the two that stock_rank.asp takes. */
private fun NativeListActivity.showStockRank(type: String) {
    loadPage("正在加载涨跌排行，请稍候。", { viewModel.stockRank(type) }) { rank ->
        val other = if (type == "down") "up" else "down"
        val switch = AccessibleRow("stock_rank_switch", if (other == "down") "切换到跌幅榜" else "切换到涨幅榜")
        showRows(if (type == "down") "跌幅榜" else "涨幅榜", listOf(switch) + StockRowsBuilder.rankRows(rank), onOpen = { row, _ ->
            if (row.id == switch.id) {
                // The switch redraws in place without navigating; currentRenderer is set so later
                // redraws keep the new type.
                currentRenderer = { showStockRank(other) }
                showStockRank(other)
            } else {
                rank.items.firstOrNull { StockRowsBuilder.rankRowId(it) == row.id }
                    ?.let { lookUpStock(it.code.ifBlank { it.symbol.ifBlank { it.name } }) }
            }
        })
    }
}

private fun NativeListActivity.showStockWatchlist() {
    loadPage("正在加载我的自选，请稍候。", { viewModel.stockWatchlist() }) { watchlist ->
        showRows("我的自选", StockRowsBuilder.watchlistRows(watchlist), onOpen = { row, _ ->
            lookUpStock(row.id.removePrefix("stock_watch_"))
        })
    }
}

private fun NativeListActivity.showFinanceLive(page: Int, force: Boolean) {
    // Asks for 20 items a page.
    loadPage("正在加载实时快讯，请稍候。", { viewModel.financeLive(page, 20, "", force) }) { live ->
        val rows = StockRowsBuilder.financeLiveRows(live) + utilityPagingRows("finance_live_page", live.page > 1, live.hasNext)
        showRows(StockRowsBuilder.FinanceLiveTitle, rows, actionButton("刷新") { showFinanceLive(1, true) }, onOpen = { row, _ ->
            when (row.id) {
                "finance_live_page_previous", "finance_live_page_next" -> {
                    // The direction comes from the id suffix, so Previous on page 2 asks for page
                    // 1; the page is then redrawn in place.
                    val next = if (row.id.endsWith("next")) live.page + 1 else live.page - 1
                    currentRenderer = { showFinanceLive(next, false) }
                    showFinanceLive(next, false)
                }
                else -> live.items.firstOrNull { StockRowsBuilder.financeLiveRowId(it) == row.id }?.let { item ->
                    navigate {
                        // Trimming means a missing date or time leaves no stray space; blank
                        // content falls back to the title.
                        val text = listOf("${item.date} ${item.time}".trim(), item.content.ifBlank { item.title }).joinToString("\n")
                        val open = listOf(AccessibleRow("finance_live_open_web", "打开原文")).filter { ToolWebViewPolicy.isAllowedUrl(item.url) }
                        showUtilityText(item.title.ifBlank { StockRowsBuilder.FinanceLiveTitle }, text, actions = open) { openUtilityWeb(item.url, item.title) }
                    }
                }
            }
        })
        // Shown without announcing it, so it does not talk over the list.
        showInlineStatus("第${live.page}页，每${live.refreshSeconds}秒可刷新。", announce = false)
    }
}

private fun NativeListActivity.showStockPicker() {
    showRows("智能选股", StockRowsBuilder.pickerModeRows(), onOpen = { row, _ ->
        val mode = StockRowsBuilder.pickerModeFromRowId(row.id)
        when {
            // A preset mode runs with no conditions and no charge confirmed.
            mode != null -> runStockPicker(mode, emptyMap(), false)
            // The custom form gets a new map that it keeps across its own redraws.
            row.id == "stock_picker_custom" -> mutableMapOf<String, String>().let { values -> navigate { showStockPickerCustom(values) } }
            row.id == "stock_picker_templates" -> navigate { showStockPickerTemplates() }
            // The back row returns to the previous page.
            row.id == "back_stock_search" -> goBack()
        }
    })
}

/**
 * Runs the picker. A run the server bills asks first (requires_confirm), showing the summary
 * with the points it costs; only a confirmed run is sent with confirm_charge.
 */
private fun NativeListActivity.runStockPicker(mode: String, conditions: Map<String, String>, confirmCharge: Boolean) {
    // The status tells the user the picker is running.
    showInlineStatus("正在智能选股，请稍候。")
    lifecycleScope.launch {
        when (val result = viewModel.stockPicker(mode, confirmCharge = confirmCharge, conditions = conditions)) {
            is AppResult.Success -> if (result.value.billing.requiresConfirm && !confirmCharge) {
                showInlineStatus("请确认是否扣积分。", announce = false)
                AlertDialog.Builder(this@runStockPicker)
                    .setTitle("确认智能选股")
                    .setMessage(StockTextFormatter.pickerSummary(result.value))
                    .setPositiveButton("确认选股") { _, _ -> runStockPicker(mode, conditions, true) }
                    .setNegativeButton("取消", null)
                    .show()
            } else {
                // A result opens on a new page.
                navigate { showStockPickerResult(result.value) }
            }
            is AppResult.Error -> showMessage(result.message)
        }
    }
}

private fun NativeListActivity.showStockPickerResult(result: StockPickerResult) {
    // The summary text becomes read-only rows above the result rows.
    val summary = StockTextFormatter.pickerSummary(result).lines().filter { it.isNotBlank() }
        .mapIndexed { index, line -> AccessibleRow("stock_picker_summary_$index", line, readOnly = true) }
    showRows(result.title, summary + StockRowsBuilder.pickerRows(result), onOpen = { row, _ ->
        result.items.firstOrNull { StockRowsBuilder.pickerRowId(it) == row.id }?.let { item ->
            navigate { showUtilityText(item.name.ifBlank { item.code }, StockTextFormatter.pickerDetail(item, result)) }
        }
    })
}

/**
 * The custom conditions: a template name, one field for each condition the presets use (the
 * presets come from stock_picker_presets.asp), then run or save. [values] keeps what was typed.
 */
private fun NativeListActivity.showStockPickerCustom(values: MutableMap<String, String>, notice: String = "") {
    // The presets are loaded again on every draw, including the redraw after a preset is picked.
    loadPage("正在加载选股条件，请稍候。", { viewModel.stockPickerPresets() }) { result ->
        val presets = result.presets
        // The fields are the union of all preset keys in first-seen order; presets with {pe, pb}
        // and {pb, roe} give pe, pb, roe.
        val keys = presets.flatMap { it.conditions.keys }.distinct()
        val fields = keys.associateWith { key ->
            val example = presets.firstNotNullOfOrNull { it.conditions[key] }.orEmpty()
            // Prefilled from values, so typed text survives a redraw.
            formField("$key（如 $example）", values[key].orEmpty())
        }
        val name = formField("模板名称", values[TEMPLATE_NAME].orEmpty())
        // Copies every field and the name into values, then returns only the condition keys, so
        // the name is never sent as a condition; blank fields are sent as empty strings.
        fun collect(): Map<String, String> {
            fields.forEach { (key, field) -> values[key] = field.text.toString().trim() }
            values[TEMPLATE_NAME] = name.text.toString().trim()
            return keys.associateWith { values[it].orEmpty() }
        }
        // Runs the typed conditions as the custom picker mode.
        val run = actionButton("开始选股") { runStockPicker("custom", collect(), false) }
        val save = actionButton("保存为模板") {
            val conditions = collect()
            lifecycleScope.launch {
                // A blank name falls back to the default name. Afterwards the form is drawn again
                // with the status view's current text as its notice.
                saveStockPickerTemplate(values[TEMPLATE_NAME].orEmpty().ifBlank { "选股模板" }) { conditions }
                showStockPickerCustom(values, statusView.text.toString())
            }
        }
        val presetRows = presets.map { AccessibleRow("stock_picker_preset_${it.id}", it.title, summary = it.summary) }
        // The form shows the name first, then the condition fields, then the run and save buttons.
        showRows("自定义条件选股", presetRows, column(*(listOf<EditText>(name) + fields.values + run + save).toTypedArray()), onOpen = { row, _ ->
            // A preset fills the fields with its conditions.
            presets.firstOrNull { "stock_picker_preset_${it.id}" == row.id }?.let { preset ->
                collect()
                // The preset overwrites every condition key, and keys it lacks become empty; the
                // typed name is kept.
                keys.forEach { values[it] = preset.conditions[it].orEmpty() }
                showStockPickerCustom(values)
            }
        })
        // Shows the notice passed in, which is empty unless the draw follows a save.
        showInlineStatus(notice)
    }
}

/**
 * The key the template name is kept under in the shared values map; collect leaves it out of the
 * conditions unless a preset uses the same key.
 */
private const val TEMPLATE_NAME = "\u0000name"

internal fun NativeListActivity.showStockPickerTemplates() {
    // Each row either runs a template or deletes one.
    loadPage("正在加载选股模板，请稍候。", { viewModel.stockPickerTemplates() }) { result ->
        val templates = result.templates
        showRows("我的选股模板", StockRowsBuilder.pickerTemplateRows(templates), onOpen = { row, _ ->
            templates.firstOrNull { row.id == "stock_picker_template_${it.stableId}" }?.let {
                runStockPicker("custom", it.conditions, false)
            }
            templates.firstOrNull { row.id == "stock_picker_template_delete_${it.stableId}" }?.let { template ->
                AlertDialog.Builder(this@showStockPickerTemplates)
                    .setTitle("删除选股模板")
                    .setMessage("确定删除“${template.name.ifBlank { "选股模板" }}”吗？")
                    .setPositiveButton("删除") { _, _ ->
                        lifecycleScope.launch { DeleteStockPickerTemplateAction(this@showStockPickerTemplates, template.stableId).execute() }
                    }
                    .setNegativeButton("取消", null)
                    .show()
            }
        })
    }
}
