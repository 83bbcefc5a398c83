/*
 * Turns stock model results into lists of AccessibleRow entries for the UI, each tagged with a
 * string rowId that other code can map back to an action or item. Every list builder maps items
 * one-to-one, takes ids from the *RowId helpers (first non-blank identifying field), and returns a
 * single disabled placeholder row when nothing is produced. pickerModeRows and pickerModeFromRowId
 * share the picker menu ids, and favoriteFromQuote and isStockFavorite share the kind and source
 * strings, so each pair must be edited together. The only shared state is one DecimalFormat
 * instance used by the overview formatting helpers.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.FinanceLiveItem
import cn.syvinia.app.model.FinanceLiveResult
import cn.syvinia.app.model.StockAnnouncement
import cn.syvinia.app.model.StockAnnouncementResult
import cn.syvinia.app.model.StockGubaListResult
import cn.syvinia.app.model.StockGubaThread
import cn.syvinia.app.model.StockHistoryItem
import cn.syvinia.app.model.StockHistoryResult
import cn.syvinia.app.model.StockIndicesResult
import cn.syvinia.app.model.StockPickerItem
import cn.syvinia.app.model.StockPickerResult
import cn.syvinia.app.model.StockPickerTemplate
import cn.syvinia.app.model.StockQuote
import cn.syvinia.app.model.StockRankItem
import cn.syvinia.app.model.StockRankResult
import cn.syvinia.app.repository.StockTextFormatter

import java.text.DecimalFormat

import kotlin.math.abs

object StockRowsBuilder {
    const val FinanceLiveRowId = "stock_finance_live"
    const val FinanceLiveTitle = "实时快讯"

    /**
     * Pattern 0.## prints at most two fraction digits, drops trailing zeros and has no grouping,
     * using default-locale symbols; e.g. 3.10 gives "3.1", 12.0 gives "12", 12345.6 gives
     * "12345.6".
     */
    private val overviewNumberFormat = DecimalFormat("0.##")

    fun searchModes(): List<StockSearchMode> {
        return listOf(
            StockSearchMode("quote", "当前行情"),
            StockSearchMode("history", "历史行情"),
            StockSearchMode("announcements", "公司公告"),
            StockSearchMode("guba", "股吧讨论")
        )
    }

    /**
     * pickerModeFromRowId matches these ids; stock_picker_custom, stock_picker_templates and
     * back_stock_search have no mode key there and yield null, so callers must handle those rows
     * some other way.
     */
    fun pickerModeRows(): List<AccessibleRow> {
        return listOf(
            AccessibleRow("stock_picker_strong_safe", "强势不追高"),
            AccessibleRow("stock_picker_volume_start", "放量启动"),
            AccessibleRow("stock_picker_low_volume", "低位放量"),
            AccessibleRow("stock_picker_pullback_stable", "回调企稳"),
            AccessibleRow("stock_picker_value", "估值复核"),
            AccessibleRow("stock_picker_dividend", "分红观察"),
            AccessibleRow("stock_picker_short_active", "短线活跃"),
            AccessibleRow("stock_picker_risk_filter", "风险过滤"),
            AccessibleRow("stock_picker_near_high", "接近新高"),
            AccessibleRow("stock_picker_drop_review", "下跌复盘"),
            AccessibleRow("stock_picker_custom", "自定义条件选股"),
            AccessibleRow("stock_picker_templates", "我的选股模板"),
            AccessibleRow("stock_picker_strong", "强势观察"),
            AccessibleRow("stock_picker_pullback", "回调观察"),
            AccessibleRow("stock_picker_volume", "放量关注"),
            AccessibleRow("stock_picker_ma", "趋势观察"),
            AccessibleRow("stock_picker_watchlist", "自选股体检"),
            AccessibleRow("back_stock_search", "返回股票查询")
        )
    }

    /**
     * Maps the fixed picker menu ids to mode keys by dropping the stock_picker_ prefix; any other
     * id, including template and item ids built below, gives null.
     */
    fun pickerModeFromRowId(rowId: String): String? {
        return when (rowId) {
            "stock_picker_strong_safe" -> "strong_safe"
            "stock_picker_volume_start" -> "volume_start"
            "stock_picker_low_volume" -> "low_volume"
            "stock_picker_pullback_stable" -> "pullback_stable"
            "stock_picker_value" -> "value"
            "stock_picker_dividend" -> "dividend"
            "stock_picker_short_active" -> "short_active"
            "stock_picker_risk_filter" -> "risk_filter"
            "stock_picker_near_high" -> "near_high"
            "stock_picker_drop_review" -> "drop_review"
            "stock_picker_strong" -> "strong"
            "stock_picker_pullback" -> "pullback"
            "stock_picker_volume" -> "volume"
            "stock_picker_ma" -> "ma"
            "stock_picker_watchlist" -> "watchlist"
            else -> null
        }
    }

    /**
     * Each template with a non-blank stableId yields an open row and a delete row sharing that id
     * as suffix; e.g. stableId "a1" gives stock_picker_template_a1 and
     * stock_picker_template_delete_a1.
     */
    fun pickerTemplateRows(templates: List<StockPickerTemplate>): List<AccessibleRow> {
        return templates.flatMap { template ->
            // Templates without a stable id produce no rows
            val id = template.stableId.ifBlank { return@flatMap emptyList() }
            val name = template.name.ifBlank { "选股模板" }
            // Uses updatedAt when there is no condition summary; that value may itself be blank.
            val summary = template.conditionSummary.ifBlank { template.updatedAt }
            listOf(
                AccessibleRow(
                    rowId = "stock_picker_template_$id",
                    title = name,
                    subtitle = summary
                ),
                AccessibleRow(
                    rowId = "stock_picker_template_delete_$id",
                    title = "删除：$name",
                    subtitle = "需要确认后才会删除。"
                )
            )
        }.ifEmpty {
            listOf(AccessibleRow("stock_picker_template_empty", "暂无已保存的选股模板。", enabled = false))
        }
    }

    fun pickerRows(result: StockPickerResult): List<AccessibleRow> {
        val rows = result.items.map { item ->
            AccessibleRow(
                rowId = pickerRowId(item),
                title = StockTextFormatter.pickerRowTitle(item)
            )
        }
        return rows.ifEmpty {
            listOf(AccessibleRow("stock_picker_empty", "暂无智能选股结果。", enabled = false))
        }
    }

    fun pickerRowId(item: StockPickerItem): String {
        // Takes the first non-blank of code, secid, symbol, name; if all are blank the id is just
        // the prefix, and items sharing a key share an id.
        val id = item.code.ifBlank { item.secid.ifBlank { item.symbol.ifBlank { item.name } } }
        return "stock_picker_item_$id"
    }

    /**
     * Date is the title, with the formatted history text as subtitle; a blank date falls back to a
     * generic label.
     */
    fun historyRows(result: StockHistoryResult): List<AccessibleRow> {
        val rows = result.items.map { item ->
            AccessibleRow(
                rowId = historyRowId(item),
                title = item.date.ifBlank { "历史行情" },
                subtitle = StockTextFormatter.historyRowTitle(item)
            )
        }
        return rows.ifEmpty {
            listOf(AccessibleRow("stock_history_empty", "未找到历史行情。", enabled = false))
        }
    }

    fun announcementRows(result: StockAnnouncementResult): List<AccessibleRow> {
        val rows = result.items.map { item ->
            AccessibleRow(
                rowId = announcementRowId(item),
                title = StockTextFormatter.announcementRowTitle(item),
                subtitle = item.noticeDate.ifBlank { item.columnName }.ifBlank { "" }
            )
        }
        return rows.ifEmpty {
            listOf(AccessibleRow("stock_announcement_empty", "未找到公司公告。", enabled = false))
        }
    }

    fun gubaRows(result: StockGubaListResult): List<AccessibleRow> {
        val rows = result.items.map { item ->
            AccessibleRow(
                rowId = gubaRowId(item),
                title = StockTextFormatter.gubaRowTitle(item)
            )
        }
        return rows.ifEmpty {
            listOf(AccessibleRow("stock_guba_empty", "未找到股吧帖子。", enabled = false))
        }
    }

    fun rankRows(result: StockRankResult): List<AccessibleRow> {
        val rows = result.items.map { item ->
            AccessibleRow(
                rowId = rankRowId(item),
                title = StockTextFormatter.rankRowTitle(item)
            )
        }
        return rows.ifEmpty {
            listOf(AccessibleRow("stock_rank_empty", "暂无涨跌排行数据。", enabled = false))
        }
    }

    /**
     * Overview lines are trimmed and blank ones dropped; only when none remain is one line built
     * per quote across all groups, in group order. Row ids use the list position, so an id names a
     * different line if the order changes.
     */
    fun todayOverviewRows(result: StockIndicesResult): List<AccessibleRow> {
        // Prefer the provided overview lines; otherwise describe each index quote
        val lines = result.overview.lines
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .ifEmpty {
                result.groups
                    .flatMap { it.items }
                    .map { item -> todayOverviewFallbackLine(item) }
            }
        return lines.mapIndexed { index, line ->
            AccessibleRow("stock_overview_line_$index", line)
        }.ifEmpty {
            listOf(AccessibleRow("stock_overview_empty", "暂无今日概况数据。", enabled = false))
        }
    }

    fun financeLiveRows(result: FinanceLiveResult?): List<AccessibleRow> {
        // A null result is handled like an empty one and yields the placeholder; listText is used
        // as the title with no blank fallback.
        val rows = (result?.items ?: emptyList()).map { item ->
            AccessibleRow(
                rowId = financeLiveRowId(item),
                title = item.listText
            )
        }
        return rows.ifEmpty {
            listOf(AccessibleRow("finance_live_empty", "暂无财经快讯。", enabled = false))
        }
    }

    /**
     * Fixed action rows, independent of which quote is shown.
     */
    fun quoteActions(): List<AccessibleRow> {
        return listOf(
            AccessibleRow("stock_quote_detail", "查看实时行情"),
            AccessibleRow("stock_refresh", "刷新行情"),
            AccessibleRow("stock_add_watchlist", "添加到自选"),
            AccessibleRow("stock_delete_watchlist", "删除自选"),
            AccessibleRow("stock_history_action", "历史行情"),
            AccessibleRow("stock_announcements_action", "公司公告"),
            AccessibleRow("stock_guba_action", "股吧讨论"),
            AccessibleRow("stock_back", "返回")
        )
    }

    fun watchlistRows(favorites: List<FavoriteItem>): List<AccessibleRow> {
        // Only favorites accepted by isStockFavorite become rows; the id embeds the raw favorite
        // id, which favoriteFromQuote sets to the trimmed stock code. Title falls back to the id,
        // then to a generic label.
        val rows = favorites.filter { isStockFavorite(it) }
            .map { item ->
                AccessibleRow(
                    rowId = "stock_watch_${item.id}",
                    title = item.title.ifBlank { item.id.ifBlank { "自选股票" } }
                )
            }
        return rows.ifEmpty {
            listOf(AccessibleRow("stock_watch_empty", "暂无自选股票。", enabled = false))
        }
    }

    fun historyRowId(item: StockHistoryItem): String = "stock_history_${item.date}"

    fun announcementRowId(item: StockAnnouncement): String =
        "stock_announcement_${item.id.ifBlank { item.title }}"

    fun gubaRowId(item: StockGubaThread): String =
        "stock_guba_${item.id.ifBlank { item.title }}"

    fun rankRowId(item: StockRankItem): String =
        "stock_rank_item_${item.code.ifBlank { item.symbol.ifBlank { item.name } }}"

    fun financeLiveRowId(item: FinanceLiveItem): String =
        "finance_live_${item.id.ifBlank { item.title }}"

    /**
     * Title joins trimmed name and code with one space, skipping blank parts; e.g. name " ABC "
     * and code "600000 " give "ABC 600000", and both blank give the fallback label. The url places
     * the trimmed code directly in the q parameter with quote mode and page 1.
     */
    fun favoriteFromQuote(quote: StockQuote): FavoriteItem {
        val code = quote.code.trim()
        val title = listOf(quote.name.trim(), code)
            .filter { it.isNotBlank() }
            .joinToString(" ")
            .ifBlank { "自选股票" }
        return FavoriteItem(
            kind = "stock",
            source = "eastmoney-stock",
            id = code,
            title = title,
            subtitle = "股票自选",
            url = "#/stockResult?q=$code&mode=quote&page=1"
        )
    }

    fun isStockFavorite(item: FavoriteItem): Boolean {
        // kind must be exactly "stock"; either of the two source strings is accepted.
        return item.kind == "stock" && (item.source == "eastmoney-stock" || item.source == "eastmoney")
    }

    private fun todayOverviewFallbackLine(item: StockQuote): String {
        val name = item.name.ifBlank { item.code.ifBlank { "指数" } }
        // A change of exactly 0.0, or NaN, takes the else branch.
        val direction = when {
            item.change > 0.0 -> "涨"
            item.change < 0.0 -> "跌"
            else -> "平"
        }
        // The direction word carries the sign and the number after it is the absolute change,
        // while the percent keeps its sign; e.g. name "X", price 3050.126, change -12.5,
        // changePercent -0.41 start as "X，3050.13，跌12.5，涨幅-0.41%".
        return buildString {
            append(name)
            append("，")
            append(overviewNumber(item.price))
            append("，")
            append(direction)
            append(overviewNumber(abs(item.change)))
            append("，涨幅")
            append(overviewPercent(item.changePercent))
            append("，今开")
            append(overviewNumber(item.open))
            append("，最高")
            append(overviewNumber(item.high))
            append("，最低")
            append(overviewNumber(item.low))
            append("，成交额")
            append(overviewMoney(item.amount))
        }
    }

    private fun overviewNumber(value: Double): String =
        overviewNumberFormat.format(value)

    /**
     * The value is treated as already in percent and not multiplied; 1.5 gives "1.5%".
     */
    private fun overviewPercent(value: Double): String =
        "${overviewNumber(value)}%"

    /**
     * Chooses the unit by absolute value, so negative amounts are scaled too; e.g. 356780000000
     * gives 3567.8 with the 亿元 suffix, 25000 gives 2.5 with 万元, and 9999 stays "9999" with no
     * unit.
     */
    private fun overviewMoney(value: Double): String {
        return when {
            abs(value) >= 100_000_000.0 -> "${overviewNumber(value / 100_000_000.0)}亿元"
            abs(value) >= 10_000.0 -> "${overviewNumber(value / 10_000.0)}万元"
            else -> overviewNumber(value)
        }
    }
}
