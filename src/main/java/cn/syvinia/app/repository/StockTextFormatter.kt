/*
 * Turns stock model objects (quotes, daily history, boards, announcements, forum threads, rank and
 * picker items) into Chinese plain-text blocks. Each public method fills a StringBuilder through
 * private helpers. A labeled appendLine overload drops blank values, and the number, percent,
 * hands, shares, money and dateText formatters share one DecimalFormat. Most detail methods then
 * add a newline and a fixed risk notice and trim the result. historyRangeSummary reuses
 * historySummary and pickerDetail reuses pickerRowTitle, and the methods need no call order.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.StockAnnouncement
import cn.syvinia.app.model.StockBoards
import cn.syvinia.app.model.StockGubaDetail
import cn.syvinia.app.model.StockGubaThread
import cn.syvinia.app.model.StockHistoryItem
import cn.syvinia.app.model.StockHistoryResult
import cn.syvinia.app.model.StockPickerItem
import cn.syvinia.app.model.StockPickerResult
import cn.syvinia.app.model.StockQuote
import cn.syvinia.app.model.StockRankItem
import java.text.DecimalFormat
import kotlin.math.abs

object StockTextFormatter {
    private const val RISK_NOTICE = "行情数据仅供参考，不构成投资建议。"
    /**
     * Rounds to at most two decimals and drops trailing zeros, so 3.0 prints "3", 12.50 prints
     * "12.5" and 0.126 prints "0.13".
     */
    private val decimalFormat = DecimalFormat("0.##")

    /**
     * Numeric fields are always printed, so a zero value shows as "0" rather than being omitted;
     * only updateTime goes through the blank-skipping labeled overload.
     */
    fun quote(quote: StockQuote): String {
        val text = buildString {
            // Blank parts of name, code and market are dropped before joining, so a quote with
            // only a code yields just that code on the first line.
            appendLine(listOf(quote.name, quote.code, quote.market).filter { it.isNotBlank() }.joinToString("，"))
            // The change is printed as a magnitude behind a direction word, e.g. change -0.35
            // becomes "跌：0.35".
            appendLine(
                "价格：${number(quote.price)}，${changeDirection(quote.change)}：${number(abs(quote.change))}，" +
                    percent(quote.changePercent),
            )
            appendLine(
                "昨收：${number(quote.previousClose)}，今开：${number(quote.open)}，最低：${number(quote.low)}，" +
                    "最高：${number(quote.high)}，振幅：${percent(quote.amplitude)}",
            )
            appendLine(
                "外盘：${hands(quote.outerVolume)}，内盘：${hands(quote.innerVolume)}，" +
                    "多空比：${number(longShortRatio(quote))}",
            )
            // All five bid/ask levels are emitted one per line whatever their values.
            appendOrderBook(1, quote.bid1Price, quote.bid1Volume, quote.ask1Price, quote.ask1Volume)
            appendOrderBook(2, quote.bid2Price, quote.bid2Volume, quote.ask2Price, quote.ask2Volume)
            appendOrderBook(3, quote.bid3Price, quote.bid3Volume, quote.ask3Price, quote.ask3Volume)
            appendOrderBook(4, quote.bid4Price, quote.bid4Volume, quote.ask4Price, quote.ask4Volume)
            appendOrderBook(5, quote.bid5Price, quote.bid5Volume, quote.ask5Price, quote.ask5Volume)
            // A zero order difference falls into the first branch and is reported as the long side
            // leading.
            appendLine(
                "${if (quote.orderDiff >= 0) "多头占优" else "空头占优"}，委差：${number(quote.orderDiff)}，" +
                    "委比：${percent(quote.orderRatio)}",
            )
            appendLine("均价：${number(quote.averagePrice)}，跌停：${number(quote.limitDown)}，涨停：${number(quote.limitUp)}")
            appendLine(
                "年初至今：${percent(quote.ytdChangePercent)}，5日：${percent(quote.change5DayPercent)}，" +
                    "10日：${percent(quote.change10DayPercent)}，20日：${percent(quote.change20DayPercent)}，" +
                    "60日：${percent(quote.change60DayPercent)}",
            )
            appendLine(
                "52周：低${number(quote.week52Low)}，高${number(quote.week52High)}，" +
                    "波动：${percent(weekRange(quote))}",
            )
            appendLine("成交量：${hands(quote.volume)}，成交额：${money(quote.amount)}")
            appendLine("换手率：${percent(quote.turnover)}，量比：${number(quote.volumeRatio)}")
            appendLine(
                "市盈率：滚动${number(quote.peTtmRatio)}倍，静态${number(quote.peStaticRatio)}倍，" +
                    "动态${number(quote.peDynamicRatio)}倍，市净率：${number(quote.pbRatio)}倍，股息率：${percent(quote.dividendYield)}",
            )
            appendLine(
                "流通股：${shares(quote.circulationShares)}，流通市值：${money(quote.circulationMarketValue)}，" +
                    "总股本：${shares(quote.totalShares)}，总市值：${money(quote.totalMarketValue)}",
            )
            appendLine("更新时间", quote.updateTime)
        }
        // The body already ends in a newline from appendLine, so adding '\n' leaves one empty line
        // between the data and the notice; trim only strips the outer whitespace.
        val noted = text
            .plus('\n')
            .plus("行情数据仅供参考，不构成投资建议。")
        return noted.trim()
    }

    fun historyRowTitle(item: StockHistoryItem): String {
        // A blank date is replaced by a generic title so the row never starts with a bare comma.
        val date = item.date.ifBlank { "历史行情" }
        return "$date，收盘价：${number(item.close)}，涨跌幅：${percent(item.changePercent)}"
    }

    /**
     * Each label is written only when its text is non-blank; since the numeric formatters always
     * return text, only the date line can drop out.
     */
    fun historyItem(item: StockHistoryItem): String {
        val text = buildString {
            appendLine("日期", item.date)
            appendLine("开盘价", number(item.open))
            appendLine("收盘价", number(item.close))
            appendLine("最高价", number(item.high))
            appendLine("最低价", number(item.low))
            // Volume here is a plain formatted number, not scaled to 手 or 万手 as in quote.
            appendLine("成交量", number(item.volume))
            appendLine("成交额", money(item.amount))
            appendLine("振幅", percent(item.amplitude))
            appendLine("涨跌幅", percent(item.changePercent))
            appendLine("涨跌额", number(item.change))
            appendLine("换手率", percent(item.turnover))
        }
        val noted = text
            .plus('\n')
            .plus("行情数据仅供参考，不构成投资建议。")
        return noted.trim()
    }

    fun boards(boards: StockBoards): String {
        val text = buildString {
            appendLine(listOf(boards.name, boards.code, boards.market).filter { it.isNotBlank() }.joinToString("，"))
            appendLine("行业板块", boards.industryBoard)
            appendLine("地区板块", boards.areaBoard)
            // Names are trimmed before the blank filter and distinct, so " A" and "A" collapse
            // into one entry.
            val concepts = boards.conceptBoards.map { it.trim() }.filter { it.isNotBlank() }.distinct()
            if (concepts.isNotEmpty()) appendLine("概念板块：${concepts.joinToString("、")}")
            if (isBlank()) appendLine("暂未获取到所属板块。")
        }
        val noted = text
            .plus('\n')
            .plus("行情数据仅供参考，不构成投资建议。")
        return noted.trim()
    }

    fun movingAverages(result: StockHistoryResult): String {
        // Only the first 60 rows are considered, the most the longest average needs.
        val items = result.items.take(60)
        val text = buildString {
            appendLine("均线数据")
            appendMovingAverage(items, 5)
            appendMovingAverage(items, 10)
            appendMovingAverage(items, 20)
            appendMovingAverage(items, 60)
        }
        val noted = text
            .plus('\n')
            .plus("行情数据仅供参考，不构成投资建议。")
        return noted.trim()
    }

    fun historySummary(result: StockHistoryResult, limit: Int = 20): String {
        val text = buildString {
            // A limit of zero or below is raised to 1, so at least one row is taken when any
            // exist.
            val items = result.items.take(limit.coerceAtLeast(1))
            appendLine("${items.size}条历史价格数据")
            if (items.isEmpty()) {
                appendLine("暂无历史价格数据。")
            } else {
                val indexed = items.mapIndexed { index, item -> IndexedStockHistory(index + 1, item) }
                // The list is non-empty here, so the fallback never applies; on ties maxByOrNull
                // and minByOrNull keep the earliest row.
                val highest = indexed.maxByOrNull { it.item.high } ?: indexed.first()
                val lowest = indexed.minByOrNull { it.item.low } ?: indexed.first()
                // Percentage spread from lowest low to highest high, e.g. high 11 and low 10 give
                // 10; a zero low yields 0 instead of dividing by zero.
                val amplitude = if (lowest.item.low == 0.0) {
                    0.0
                } else {
                    (highest.item.high - lowest.item.low) / lowest.item.low * 100
                }
                appendLine(
                    "高低价:最高${number(highest.item.high)},出现于第${highest.index}条的" +
                        "${dateText(highest.item.date)},最低${number(lowest.item.low)}," +
                        "出现于第${lowest.index}条的${dateText(lowest.item.date)}," +
                        "高低振幅:," +
                        percent(amplitude),
                )
                // Rising and falling rows are bucketed separately; rows with exactly zero change
                // fall in neither and are counted as flat below.
                val riseBuckets = changeBuckets(items, true)
                val fallBuckets = changeBuckets(items, false)
                val flat = items.count { it.changePercent == 0.0 }
                appendLine(
                    "涨共${riseBuckets.total}条,其中0至5以下${riseBuckets.low}条," +
                        "5至9以下${riseBuckets.middle}条,9以上${riseBuckets.high}条,平盘${flat}条," +
                        streakText(items, true),
                )
                appendLine(
                    "跌共${fallBuckets.total}条,其中0至5以上${fallBuckets.low}条," +
                        "5至9以上${fallBuckets.middle}条,9以下${fallBuckets.high}条,平盘${flat}," +
                        streakText(items, false),
                )
                // Rows are listed in input order with 1-based positions matching the indices used
                // in the high/low and streak texts.
                indexed.forEach { row ->
                    val item = row.item
                    appendLine(
                        "第${row.index}条 ${dateText(item.date)}，开盘${number(item.open)}，" +
                            "收盘${number(item.close)}，最高${number(item.high)}，最低${number(item.low)}，" +
                            "涨跌幅${percent(item.changePercent)}",
                    )
                }
            }
        }
        val noted = text
            .plus('\n')
            .plus("行情数据仅供参考，不构成投资建议。")
        return noted.trim()
    }

    fun historyRangeSummary(result: StockHistoryResult, startDate: String, endDate: String): String {
        val text = buildString {
            appendLine("区间历史价格数据：${dateText(startDate)}至${dateText(endDate)}")
            // Passing the full size as limit makes historySummary include every row; the coercion
            // keeps the limit at 1 for an empty list, which still yields the empty-data message,
            // and the nested summary brings its own notice.
            append(historySummary(result, result.items.size.coerceAtLeast(1)))
        }
        return text.trim()
    }

    fun announcementRowTitle(item: StockAnnouncement): String =
        item.title.ifBlank { "公司公告" }

    /**
     * Blank fields are omitted, and a fixed note about the body text is appended in place of the
     * risk notice.
     */
    fun announcement(item: StockAnnouncement): String {
        val content = buildString {
            appendLine("公告标题", item.title)
            appendLine("公告分类", item.columnName)
            appendLine("公告日期", item.noticeDate)
            appendLine("显示时间", item.displayTime)
            appendLine("公告地址", item.url)
        }
        val noted = content
            .plus('\n')
            .plus("公告正文由公告网页提供，当前页面仅显示标题和地址。")
        return noted.trim()
    }

    fun gubaRowTitle(item: StockGubaThread): String {
        // Zero counts and a blank update time are left out, so a bare thread yields only its title
        // or the default label.
        val details = buildList {
            add(item.title.ifBlank { "股吧帖子" })
            if (item.replyCount > 0) add("评论${item.replyCount}")
            if (item.readCount > 0) add("阅读${item.readCount}")
            if (item.updatedAt.isNotBlank()) add(item.updatedAt)
        }
        return details.joinToString("，")
    }

    fun gubaDetail(item: StockGubaDetail): String {
        val content = buildString {
            appendLine("帖子标题", item.title)
            appendLine("股票代码", item.code)
            appendLine("作者", item.author)
            appendLine("发布时间", item.publishedAt)
            // Counts are shown only when positive.
            if (item.readCount > 0) appendLine("阅读", item.readCount.toString())
            if (item.replyCount > 0) appendLine("评论", item.replyCount.toString())
            // An empty line separates the header fields from the post body.
            appendLine()
            appendLine(item.contentText.ifBlank { "暂无帖子正文。" })
        }
        val noted = content
            .plus('\n')
            .plus("行情数据仅供参考，不构成投资建议。")
        return noted.trim()
    }

    fun rankRowTitle(item: StockRankItem): String {
        // A non-blank displayText is returned trimmed and overrides all computed formatting.
        item.displayText.trim().takeIf { it.isNotBlank() }?.let { return it }
        val direction = when {
            item.changePercent > 0 -> "上涨"
            item.changePercent < 0 -> "下跌"
            else -> "平盘"
        }
        // Prefers the value already in 万; otherwise scales the raw figure, e.g. volumeWan 0 and
        // volume 250000 give 25, printed as "25万手"; both zero gives 0.
        val volume = item.volumeWan.takeIf { it != 0.0 }
            ?: item.volume.takeIf { it != 0.0 }?.let { it / 10_000.0 }
            ?: 0.0
        val amount = item.amountWan.takeIf { it != 0.0 }
            ?: item.amount.takeIf { it != 0.0 }?.let { it / 10_000.0 }
            ?: 0.0
        return "${item.name.ifBlank { "股票" }} : ${item.code}" +
            ":价格${number(item.price)}元，$direction${number(abs(item.changePercent))}%," +
            "换手率${number(item.turnover)}%," +
            "成交量${number(volume)}万手，" +
            "成交额${number(amount)}万"
    }

    fun pickerRowTitle(item: StockPickerItem): String {
        item.displayText.trim().takeIf { it.isNotBlank() }?.let { return it }
        // The final trim removes the trailing text gap when reason is blank.
        return (
            "${item.name.ifBlank { "股票" }}，代码${item.code}，" +
                "现价${number(item.price)}元，涨跌幅${percent(item.changePercent)}，" +
                "换手${percent(item.turnover)}。${item.reason}"
            ).trim()
    }

    fun pickerSummary(result: StockPickerResult): String {
        val content = buildString {
            appendLine("标题", result.title)
            appendLine("更新时间", result.updatedAt)
            appendLine("市场状态", result.marketStatus)
            appendLine("模型", result.model)
            appendLine("规则摘要", result.summary)
            // The billing flags are checked independently, so the confirm, charged and cache lines
            // can all appear together.
            if (result.billing.requiresConfirm) {
                appendLine("普通会员本次AI智能选股需扣${result.billing.estimatedPoints}积分，VIP会员免费。AI失败、行情失败或无结果不扣积分。")
            }
            if (result.billing.charged) {
                appendLine("已扣${result.billing.points}积分。")
            }
            if (result.billing.fromCache) {
                appendLine("显示10分钟内缓存结果，未重复扣积分。")
            }
            appendLine("AI解读", result.aiText)
            if (result.aiFailed) {
                appendLine("AI解读暂时不可用，本次未扣积分。")
            }
            appendLine("风险提示", result.disclaimer)
            // Every earlier line goes through blank checks or depends on a flag, so this fallback
            // shows when nothing else was written.
            if (isBlank()) appendLine("暂无智能选股说明。")
        }
        return content.trim()
    }

    fun pickerDetail(item: StockPickerItem, result: StockPickerResult): String {
        val content = buildString {
            // Reuses the row title, so a non-blank displayText on the item replaces the computed
            // first line.
            appendLine(pickerRowTitle(item))
            appendLine("入选原因", item.reason)
            appendLine("风险", item.risk)
            appendLine("AI解读", result.aiText)
            appendLine("声明", result.disclaimer)
        }
        return content.trim()
    }

    // Appends "label：value" as a line, skipped when the value is blank.
    private fun StringBuilder.appendLine(label: String, value: String) {
        if (value.isNotBlank()) appendLine("$label：$value")
    }

    private fun StringBuilder.appendOrderBook(
        level: Int,
        bidPrice: Double,
        bidVolume: Double,
        askPrice: Double,
        askVolume: Double,
    ) {
        // Zero prices and volumes still print, as "0" and "0手".
        appendLine(
            "买$level：${number(bidPrice)}，${hands(bidVolume)}；" +
                "卖$level：${number(askPrice)}，${hands(askVolume)}",
        )
    }

    private fun StringBuilder.appendMovingAverage(items: List<StockHistoryItem>, days: Int) {
        // Averages the closes of the first N rows; with fewer than N rows the value prints "暂无",
        // e.g. 7 rows give MA5 but no MA10, MA20 or MA60.
        val segment = items.take(days)
        val average = if (segment.size < days) null else segment.map { it.close }.average()
        val value = average?.let(::number) ?: "暂无"
        appendLine("MA$days：$value")
    }

    private fun changeBuckets(items: List<StockHistoryItem>, rising: Boolean): ChangeBuckets {
        // Keeps strictly positive or strictly negative changes as magnitudes, then buckets them as
        // below 5, 5 up to below 9, and 9 or more; e.g. -4.99 is low, -5 middle, -9.5 high.
        val values = items
            .map { it.changePercent }
            .filter { if (rising) it > 0 else it < 0 }
            .map(::abs)
        val low = values.count { it < 5.0 }
        val middle = values.count { it >= 5.0 && it < 9.0 }
        val high = values.count { it >= 9.0 }
        return ChangeBuckets(
            total = values.size,
            low = low,
            middle = middle,
            high = high,
        )
    }

    // Longest run of rising (or falling) rows; the text runs from the run's last row back to its first.
    private fun streakText(items: List<StockHistoryItem>, rising: Boolean): String {
        var bestStart = -1
        var bestEnd = -1
        var bestLength = 0
        var currentStart = -1
        var currentLength = 0
        // Tracks the current run of matching rows and records the best run's start and end
        // indices.
        items.forEachIndexed { index, item ->
            val matches = if (rising) item.changePercent > 0 else item.changePercent < 0
            if (matches) {
                if (currentLength == 0) currentStart = index
                currentLength += 1
                // A strict comparison keeps the earliest of several equally long runs.
                if (currentLength > bestLength) {
                    bestStart = currentStart
                    bestEnd = index
                    bestLength = currentLength
                }
            } else {
                // Any non-matching row, including a zero change, ends the current run.
                currentStart = -1
                currentLength = 0
            }
        }
        val label = if (rising) "最高连涨" else "最高连跌"
        if (bestLength == 0) return "${label}0条"
        // For changes [+1, +2, -1, +3] with rising set, the best run covers indices 0..1, so the
        // text names position 2 first and position 1 last.
        return "${label}${bestLength}条,从第${bestEnd + 1}条的${dateText(items[bestEnd].date)}开始," +
            "到第${bestStart + 1}条的${dateText(items[bestStart].date)}收盘止"
    }

    private fun changeDirection(value: Double): String = when {
        value > 0 -> "涨"
        value < 0 -> "跌"
        else -> "平"
    }

    private fun longShortRatio(quote: StockQuote): Double {
        // A non-zero stored ratio wins; otherwise outer over inner volume, e.g. 300 and 200 give
        // 1.5, and zero inner volume gives 0.
        if (quote.longShortRatio != 0.0) return quote.longShortRatio
        return if (quote.innerVolume == 0.0) 0.0 else quote.outerVolume / quote.innerVolume
    }

    /**
     * Percentage spread of the 52-week range, e.g. low 10 and high 15 give 50; a zero low gives 0.
     */
    private fun weekRange(quote: StockQuote): Double =
        if (quote.week52Low == 0.0) 0.0 else (quote.week52High - quote.week52Low) / quote.week52Low * 100

    private fun number(value: Double): String = decimalFormat.format(value)

    private fun percent(value: Double): String = "${number(value)}%"

    private fun dateText(value: String): String {
        // An eight-digit value is split 4/2/2 and toInt drops leading zeros, so a month of "03"
        // becomes 3.
        if (value.length == 8 && value.all(Char::isDigit)) {
            val year = value.substring(0, 4).toInt()
            val month = value.substring(4, 6).toInt()
            val day = value.substring(6, 8).toInt()
            return "${year}年${month}月${day}日"
        }
        // Splits on '-', '/' or '.', discards non-numeric pieces and uses the first three numbers;
        // with fewer than three the input is returned unchanged.
        val parts = value.split("-", "/", ".").mapNotNull { it.toIntOrNull() }
        return if (parts.size >= 3) {
            "${parts[0]}年${parts[1]}月${parts[2]}日"
        } else {
            value
        }
    }

    /**
     * Values of 10,000 or more are shown in 万手, e.g. 25000 becomes "2.5万手"; the threshold uses the
     * absolute value so negatives scale too.
     */
    private fun hands(value: Double): String =
        if (abs(value) >= 10_000) "${number(value / 10_000)}万手" else "${number(value)}手"

    /**
     * Scales to 亿股 from 100,000,000 upward, e.g. 250,000,000 becomes "2.5亿股".
     */
    private fun shares(value: Double): String =
        if (abs(value) >= 100_000_000) "${number(value / 100_000_000)}亿股" else "${number(value)}股"

    /**
     * The larger threshold is checked first: 150,000,000 becomes "1.5亿元", 25,000 becomes "2.5万元",
     * and values under 10,000 print as a bare number without a unit.
     */
    private fun money(value: Double): String = when {
        abs(value) >= 100_000_000 -> "${number(value / 100_000_000)}亿元"
        abs(value) >= 10_000 -> "${number(value / 10_000)}万元"
        else -> number(value)
    }

    /**
     * Counts produced by changeBuckets; total equals low plus middle plus high.
     */
    private data class ChangeBuckets(
        val total: Int,
        val low: Int,
        val middle: Int,
        val high: Int,
    )

    /**
     * Pairs a history row with its 1-based position in the summarized list.
     */
    private data class IndexedStockHistory(
        val index: Int,
        val item: StockHistoryItem,
    )
}
