/*
 * Turns Gson trees returned by the stock query service into the app's model objects. Each public
 * method first hands the response to dataObject, which checks the envelope and unwraps its "data"
 * object or throws IllegalStateException with a Chinese message meant for the user. Fields are
 * then read from that object. Every scalar passes through clean, and parseDouble, parseInt and
 * parseBool build on it, so bad or missing values turn into defaults rather than exceptions. List
 * entries that are not objects, or that lack their identifying fields, are dropped, and a missing
 * array becomes an empty list. The object holds no state, so its methods can be called in any
 * order and from any thread.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.StockAnnouncement
import cn.syvinia.app.model.StockAnnouncementResult
import cn.syvinia.app.model.StockBoards
import cn.syvinia.app.model.StockGubaDetail
import cn.syvinia.app.model.StockGubaListResult
import cn.syvinia.app.model.StockGubaThread
import cn.syvinia.app.model.StockHistoryItem
import cn.syvinia.app.model.StockHistoryResult
import cn.syvinia.app.model.StockIndexGroup
import cn.syvinia.app.model.StockIndicesResult
import cn.syvinia.app.model.StockPickerBilling
import cn.syvinia.app.model.StockPickerItem
import cn.syvinia.app.model.StockPickerPreset
import cn.syvinia.app.model.StockPickerPresetGroup
import cn.syvinia.app.model.StockPickerPresetResult
import cn.syvinia.app.model.StockPickerResult
import cn.syvinia.app.model.StockPickerTemplate
import cn.syvinia.app.model.StockPickerTemplatePage
import cn.syvinia.app.model.StockQuote
import cn.syvinia.app.model.StockRankItem
import cn.syvinia.app.model.StockRankResult
import cn.syvinia.app.model.StockTodayOverview
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Stateless singleton. Only dataObject and gubaDetail throw; every other bad input falls back to a
 * default value.
 */
object StockResponseParser {

    /**
     * Maps one full quote, including the five-level bid and ask book. Every numeric field is 0.0
     * when it is missing, null or not a number (for example "--"), so a real zero cannot be told
     * apart from an absent value. Text fields are "" when missing.
     */
    fun quote(element: JsonElement): StockQuote {
        val item = dataObject(element)
        return StockQuote(
            provider = clean(item, "provider"),
            secid = clean(item, "secid"),
            code = clean(item, "code"),
            name = clean(item, "name"),
            market = clean(item, "market"),
            price = parseDouble(item, "price"),
            change = parseDouble(item, "change"),
            changePercent = parseDouble(item, "change_percent"),
            open = parseDouble(item, "open"),
            high = parseDouble(item, "high"),
            low = parseDouble(item, "low"),
            previousClose = parseDouble(item, "previous_close"),
            amplitude = parseDouble(item, "amplitude"),
            outerVolume = parseDouble(item, "outer_volume"),
            innerVolume = parseDouble(item, "inner_volume"),
            longShortRatio = parseDouble(item, "long_short_ratio"),
            bid1Price = parseDouble(item, "bid1_price"),
            bid1Volume = parseDouble(item, "bid1_volume"),
            bid2Price = parseDouble(item, "bid2_price"),
            bid2Volume = parseDouble(item, "bid2_volume"),
            bid3Price = parseDouble(item, "bid3_price"),
            bid3Volume = parseDouble(item, "bid3_volume"),
            bid4Price = parseDouble(item, "bid4_price"),
            bid4Volume = parseDouble(item, "bid4_volume"),
            bid5Price = parseDouble(item, "bid5_price"),
            bid5Volume = parseDouble(item, "bid5_volume"),
            ask1Price = parseDouble(item, "ask1_price"),
            ask1Volume = parseDouble(item, "ask1_volume"),
            ask2Price = parseDouble(item, "ask2_price"),
            ask2Volume = parseDouble(item, "ask2_volume"),
            ask3Price = parseDouble(item, "ask3_price"),
            ask3Volume = parseDouble(item, "ask3_volume"),
            ask4Price = parseDouble(item, "ask4_price"),
            ask4Volume = parseDouble(item, "ask4_volume"),
            ask5Price = parseDouble(item, "ask5_price"),
            ask5Volume = parseDouble(item, "ask5_volume"),
            orderDiff = parseDouble(item, "order_diff"),
            orderRatio = parseDouble(item, "order_ratio"),
            averagePrice = parseDouble(item, "average_price"),
            limitDown = parseDouble(item, "limit_down"),
            limitUp = parseDouble(item, "limit_up"),
            ytdChangePercent = parseDouble(item, "ytd_change_percent"),
            change5DayPercent = parseDouble(item, "change_5d_percent"),
            change10DayPercent = parseDouble(item, "change_10d_percent"),
            change20DayPercent = parseDouble(item, "change_20d_percent"),
            change60DayPercent = parseDouble(item, "change_60d_percent"),
            week52Low = parseDouble(item, "week52_low"),
            week52High = parseDouble(item, "week52_high"),
            volume = parseDouble(item, "volume"),
            amount = parseDouble(item, "amount"),
            turnover = parseDouble(item, "turnover"),
            volumeRatio = parseDouble(item, "volume_ratio"),
            peRatio = parseDouble(item, "pe"),
            peTtmRatio = parseDouble(item, "pe_ttm"),
            peStaticRatio = parseDouble(item, "pe_static"),
            peDynamicRatio = parseDouble(item, "pe_dynamic"),
            pbRatio = parseDouble(item, "pb"),
            dividendYield = parseDouble(item, "dividend_yield"),
            totalShares = parseDouble(item, "total_shares"),
            circulationShares = parseDouble(item, "circulation_shares"),
            totalMarketValue = parseDouble(item, "total_market_value"),
            circulationMarketValue = parseDouble(item, "circulation_market_value"),
            updateTime = clean(item, "update_time")
        )
    }

    /**
     * Reads index groups plus a day overview. A group is kept even when its name is blank or it
     * has no "items" array, in which case it holds an empty list.
     */
    fun indices(element: JsonElement): StockIndicesResult {
        val item = dataObject(element)
        val provider = clean(item, "provider")
        val groups = array(item, "groups")?.mapNotNull { groupElement ->
            val group = groupElement.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
            StockIndexGroup(
                name = clean(group, "name"),
                items = array(group, "items")?.mapNotNull { quoteElement ->
                    val quote = quoteElement.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
                    // A quote is dropped only when both name and code are blank. One of the two is
                    // enough to keep it, so a row with only a code is still listed.
                    val name = clean(quote, "name")
                    val code = clean(quote, "code")
                    if (name.isBlank() && code.isBlank()) return@mapNotNull null
                    // A quote without its own provider inherits the top-level one. For example,
                    // top-level "x" and quote "" give "x".
                    val quoteProvider = clean(quote, "provider").ifBlank { provider }
                    val secid = clean(quote, "secid")
                    val market = clean(quote, "market")
                    val changePercent = parseDouble(quote, "change_percent")
                    val change = parseDouble(quote, "change")
                    val volume = parseDouble(quote, "volume")
                    val amount = parseDouble(quote, "amount")
                    val updateTime = clean(quote, "update_time")
                    // Only these fields are passed. The rest of StockQuote takes its own parameter
                    // defaults, so the order book and valuation fields are never read from index
                    // rows.
                    StockQuote(
                        provider = quoteProvider,
                        secid = secid,
                        code = code,
                        name = name,
                        market = market,
                        price = parseDouble(quote, "price"),
                        change = change,
                        changePercent = changePercent,
                        open = parseDouble(quote, "open"),
                        high = parseDouble(quote, "high"),
                        low = parseDouble(quote, "low"),
                        previousClose = parseDouble(quote, "previous_close"),
                        volume = volume,
                        amount = amount,
                        updateTime = updateTime
                    )
                }.orEmpty()
            )
        }.orEmpty()
        // The overview is optional in the response, but a StockTodayOverview is always built. With
        // no object here, the title falls back to the fixed label below and the other fields are
        // empty.
        val overview = item.get("overview")?.takeIf { it.isJsonObject }?.asJsonObject
        // Overview lines are trimmed and blank ones dropped, but unlike clean they keep any HTML
        // and entities as sent. Non-string entries such as numbers are read through their string
        // form.
        val lines = overview?.let { array(it, "lines") }?.mapNotNull { element ->
            element.takeIf { it.isJsonPrimitive }?.asString?.trim()?.takeIf { it.isNotBlank() }
        }.orEmpty()
        return StockIndicesResult(
            provider = provider,
            groups = groups,
            overview = StockTodayOverview(
                title = overview?.let { clean(it, "title") }?.takeIf { it.isNotBlank() } ?: "今日概况",
                sessionText = overview?.let { clean(it, "session_text") }.orEmpty(),
                updatedAt = overview?.let { clean(it, "updated_at") }.orEmpty(),
                lines = lines
            )
        )
    }

    /**
     * Keeps the server's row order. Rows without a date are skipped, and missing prices default to
     * 0.0.
     */
    fun history(element: JsonElement): StockHistoryResult {
        return StockHistoryResult(
            items = array(dataObject(element), "items")?.mapNotNull { historyElement ->
                val item = historyElement.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
                val date = clean(item, "date")
                // The date is the only required field. A row with prices but no date is dropped
                // rather than shown with an empty label.
                if (date.isBlank()) return@mapNotNull null
                StockHistoryItem(
                    date = date,
                    open = parseDouble(item, "open"),
                    close = parseDouble(item, "close"),
                    high = parseDouble(item, "high"),
                    low = parseDouble(item, "low"),
                    volume = parseDouble(item, "volume"),
                    amount = parseDouble(item, "amount"),
                    amplitude = parseDouble(item, "amplitude"),
                    changePercent = parseDouble(item, "change_percent"),
                    change = parseDouble(item, "change"),
                    turnover = parseDouble(item, "turnover")
                )
            }.orEmpty()
        )
    }

    /**
     * Industry and area boards are single strings. Concept boards are a list of trimmed, non-blank
     * strings that do not go through clean.
     */
    fun boards(element: JsonElement): StockBoards {
        val item = dataObject(element)
        return StockBoards(
            provider = clean(item, "provider"),
            secid = clean(item, "secid"),
            code = clean(item, "code"),
            name = clean(item, "name"),
            market = clean(item, "market"),
            industryBoard = clean(item, "industry_board"),
            areaBoard = clean(item, "area_board"),
            conceptBoards = array(item, "concept_boards")?.mapNotNull { board ->
                board.takeIf { it.isJsonPrimitive }?.asString?.trim()?.takeIf { it.isNotBlank() }
            }.orEmpty()
        )
    }

    /**
     * Announcements need a non-blank cleaned title. Rows with only an id or url are dropped.
     */
    fun announcements(element: JsonElement): StockAnnouncementResult {
        val item = dataObject(element)
        val items = array(item, "items")?.mapNotNull { announcementElement ->
            val announcement = announcementElement.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
            val title = clean(announcement, "title")
            if (title.isBlank()) return@mapNotNull null
            StockAnnouncement(
                id = clean(announcement, "id"),
                title = title,
                columnName = clean(announcement, "column_name"),
                displayTime = clean(announcement, "display_time"),
                noticeDate = clean(announcement, "notice_date"),
                url = clean(announcement, "url")
            )
        }.orEmpty()
        // Paging values are clamped, not validated. A page of "0" or a missing page gives 1, and a
        // missing size gives 20. Total defaults to the number of kept items and is never lower
        // than it: with 7 items, a total of "3" or "-1" becomes 7. A missing has_next reads as
        // false.
        return StockAnnouncementResult(
            page = parseInt(item, "page", 1).coerceAtLeast(1),
            size = parseInt(item, "size", 20).coerceAtLeast(1),
            total = parseInt(item, "total", items.size).coerceAtLeast(items.size),
            hasNext = parseBool(item, "has_next"),
            items = items
        )
    }

    /**
     * Forum thread list. has_previous and has_next are kept as nullable, so callers can tell "the
     * server did not say" (null) from an explicit false.
     */
    fun gubaList(element: JsonElement): StockGubaListResult {
        val item = dataObject(element)
        return StockGubaListResult(
            provider = clean(item, "provider"),
            code = clean(item, "code"),
            page = parseInt(item, "page", 1).coerceAtLeast(1),
            size = parseInt(item, "size", 20).coerceAtLeast(1),
            serverHasPrevious = parseBoolOrNull(item, "has_previous"),
            serverHasNext = parseBoolOrNull(item, "has_next"),
            items = array(item, "items")?.mapNotNull { threadElement ->
                val thread = threadElement.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
                val title = clean(thread, "title")
                val id = clean(thread, "id")
                // Both id and title are required. The id is presumably needed to open the thread
                // later through gubaDetail, and the title is needed to show it.
                if (title.isBlank() || id.isBlank()) return@mapNotNull null
                // A thread without its own code takes the list's top-level code, the same fallback
                // indices uses for provider.
                StockGubaThread(
                    id = id,
                    code = clean(thread, "code").ifBlank { clean(item, "code") },
                    title = title,
                    author = clean(thread, "author"),
                    replyCount = parseInt(thread, "reply_count", 0),
                    readCount = parseInt(thread, "read_count", 0),
                    updatedAt = clean(thread, "updated_at"),
                    url = clean(thread, "url")
                )
            }.orEmpty()
        )
    }

    /**
     * A detail without a title is treated as unopenable and throws a fixed Chinese message, unlike
     * the list methods, which just skip such rows. The id, body and other fields may still be
     * blank.
     */
    fun gubaDetail(element: JsonElement): StockGubaDetail {
        val item = dataObject(element)
        val title = clean(item, "title")
        if (title.isBlank()) throw IllegalStateException("股吧帖子暂时无法打开，请稍后重试。")
        return StockGubaDetail(
            provider = clean(item, "provider"),
            id = clean(item, "id"),
            code = clean(item, "code"),
            title = title,
            author = clean(item, "author"),
            publishedAt = clean(item, "published_at"),
            contentText = clean(item, "content_text"),
            readCount = parseInt(item, "read_count", 0),
            replyCount = parseInt(item, "reply_count", 0),
            url = clean(item, "url")
        )
    }

    /**
     * Ranking page. A missing type falls back to "up", and page and size are clamped the same way
     * as in announcements.
     */
    fun rank(element: JsonElement): StockRankResult {
        val item = dataObject(element)
        return StockRankResult(
            provider = clean(item, "provider"),
            source = clean(item, "source"),
            type = clean(item, "type").ifBlank { "up" },
            page = parseInt(item, "page", 1).coerceAtLeast(1),
            size = parseInt(item, "size", 20).coerceAtLeast(1),
            hasNext = parseBool(item, "has_next"),
            items = array(item, "items")?.mapNotNull { rankElement ->
                val row = rankElement.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
                val code = clean(row, "code")
                val name = clean(row, "name")
                // A row is kept if it has either a code or a name. Both volume and amount are read
                // in raw form and in their "_wan" form, and neither is derived from the other
                // here.
                if (code.isBlank() && name.isBlank()) return@mapNotNull null
                StockRankItem(
                    symbol = clean(row, "symbol"),
                    code = code,
                    name = name,
                    price = parseDouble(row, "price"),
                    changePercent = parseDouble(row, "change_percent"),
                    turnover = parseDouble(row, "turnover"),
                    volume = parseDouble(row, "volume"),
                    amount = parseDouble(row, "amount"),
                    volumeWan = parseDouble(row, "volume_wan"),
                    amountWan = parseDouble(row, "amount_wan"),
                    displayText = clean(row, "display_text")
                )
            }.orEmpty()
        )
    }

    /**
     * Stock picker result with billing details. A missing mode, title or model falls back to a
     * fixed string.
     */
    fun picker(element: JsonElement): StockPickerResult {
        val item = dataObject(element)
        // A missing or non-object billing block becomes an empty object, so every billing field
        // below takes its default. The flags become false, points 0, estimatedPoints 30 and both
        // balances 0.0.
        val billing = item.get("billing")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val items = array(item, "items")?.mapNotNull { pickerElement ->
            val row = pickerElement.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
            val code = clean(row, "code")
            val name = clean(row, "name")
            if (code.isBlank() && name.isBlank()) return@mapNotNull null
            StockPickerItem(
                id = clean(row, "id"),
                secid = clean(row, "secid"),
                symbol = clean(row, "symbol"),
                code = code,
                name = name,
                price = parseDouble(row, "price"),
                changePercent = parseDouble(row, "change_percent"),
                turnover = parseDouble(row, "turnover"),
                volume = parseDouble(row, "volume"),
                amount = parseDouble(row, "amount"),
                score = parseDouble(row, "score"),
                reason = clean(row, "reason"),
                risk = clean(row, "risk"),
                displayText = clean(row, "display_text")
            )
        }.orEmpty()
        // count defaults to the number of kept items but is not clamped to it. A server count of
        // "50" with 10 parsed rows stays 50.
        return StockPickerResult(
            mode = clean(item, "mode").ifBlank { "strong" },
            title = clean(item, "title").ifBlank { "智能选股" },
            updatedAt = clean(item, "updated_at"),
            marketStatus = clean(item, "market_status"),
            model = clean(item, "model").ifBlank { "deepseek-v4-flash" },
            billing = StockPickerBilling(
                isVip = parseBool(billing, "is_vip"),
                vipFree = parseBool(billing, "vip_free"),
                chargeEnabled = parseBool(billing, "charge_enabled"),
                requiresConfirm = parseBool(billing, "requires_confirm"),
                charged = parseBool(billing, "charged"),
                fromCache = parseBool(billing, "from_cache"),
                points = parseInt(billing, "points", 0),
                estimatedPoints = parseInt(billing, "estimated_points", 30),
                balanceBefore = parseDouble(billing, "balance_before"),
                balanceAfter = parseDouble(billing, "balance_after")
            ),
            summary = clean(item, "summary"),
            conditionSummary = clean(item, "condition_summary"),
            conditions = stringMap(item.get("conditions")),
            count = parseInt(item, "count", items.size),
            items = items,
            aiText = clean(item, "ai_text"),
            aiFailed = parseBool(item, "ai_failed"),
            disclaimer = clean(item, "disclaimer")
        )
    }

    /**
     * Groups and presets come back as two separate lists. A preset's group string is not checked
     * against any group id here, and entries with a blank id or title are not filtered.
     */
    fun pickerPresets(element: JsonElement): StockPickerPresetResult {
        val item = dataObject(element)
        return StockPickerPresetResult(
            groups = array(item, "groups")?.mapNotNull { groupElement ->
                val group = groupElement.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
                StockPickerPresetGroup(
                    id = clean(group, "id"),
                    title = clean(group, "title")
                )
            }.orEmpty(),
            presets = array(item, "presets")?.mapNotNull { presetElement ->
                val preset = presetElement.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
                StockPickerPreset(
                    id = clean(preset, "id"),
                    mode = clean(preset, "mode"),
                    group = clean(preset, "group"),
                    title = clean(preset, "title"),
                    summary = clean(preset, "summary"),
                    conditions = stringMap(preset.get("conditions"))
                )
            }.orEmpty()
        )
    }

    /**
     * Saved templates are read without filtering, so a template with every field blank still
     * appears as an entry.
     */
    fun pickerTemplates(element: JsonElement): StockPickerTemplatePage {
        val item = dataObject(element)
        return StockPickerTemplatePage(
            templates = array(item, "templates")?.mapNotNull { templateElement ->
                val template = templateElement.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
                StockPickerTemplate(
                    id = clean(template, "id"),
                    templateId = clean(template, "template_id"),
                    name = clean(template, "name"),
                    conditionSummary = clean(template, "condition_summary"),
                    createdAt = clean(template, "created_at"),
                    updatedAt = clean(template, "updated_at"),
                    conditions = stringMap(template.get("conditions"))
                )
            }.orEmpty()
        )
    }

    /**
     * Checks the envelope in three steps, each of which throws IllegalStateException. The root
     * must be an object, a "success" flag that is present must read as true, and "data" must be an
     * object. If "success" is absent, the call is treated as successful.
     */
    private fun dataObject(element: JsonElement): JsonObject {
        if (!element.isJsonObject) throw IllegalStateException("股票查询接口返回异常，请稍后重试。")
        val root = element.asJsonObject
        // parseBool turns anything other than true, or a string reading "true", into false. So a
        // present flag that is a number, or the text "ok", also takes the error path. The server's
        // message is cleaned and then mapped by chineseMessage.
        if (root.has("success") && !parseBool(root, "success")) {
            throw IllegalStateException(chineseMessage(clean(root, "message")))
        }
        // A success response whose data is null, missing, an array or a scalar still fails, with
        // the same generic message as a non-object root.
        return root.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: throw IllegalStateException("股票查询接口返回异常，请稍后重试。")
    }

    /**
     * Maps known English error texts to Chinese. Checks run top to bottom, matching substrings
     * without regard to case, and the first hit wins. For example, "Stock NOT FOUND" gives the
     * not-found text. Any other text is returned unchanged.
     */
    private fun chineseMessage(message: String): String {
        // The message has already been through clean, which removes complete tags. A body made
        // only of markup therefore arrives blank and hits the first branch, while leftover text
        // that mentions html or an unclosed doctype hits the generic branch.
        return when {
            message.isBlank() -> "股票查询暂时不可用，请稍后重试。"
            message.contains("invalid api_key", ignoreCase = true) -> "接口密钥无效。"
            message.contains("invalid history date", ignoreCase = true) -> "请输入8位开始时间和结束时间。"
            message.contains("not found", ignoreCase = true) -> "未找到相关股票。"
            message.contains("html", ignoreCase = true) ||
                message.contains("<!doctype", ignoreCase = true) -> "股票查询接口返回异常，请稍后重试。"
            else -> message
        }
    }

    /**
     * Reads a flat JSON object as string pairs. Numbers and booleans become their text form, such
     * as 5 giving "5". Nested objects, arrays and nulls are dropped. A non-object or missing
     * element gives an empty map.
     */
    private fun stringMap(element: JsonElement?): Map<String, String> {
        // JsonObject keys are unique, so toMap below never has to resolve a duplicate key.
        val item = element?.takeIf { it.isJsonObject }?.asJsonObject ?: return emptyMap()
        return item.entrySet().mapNotNull { (key, value) ->
            val text = value?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
            // Pairs with a blank key or a blank trimmed value are skipped. Values are trimmed
            // only, not passed through clean, so HTML inside condition values is kept.
            key.takeIf { it.isNotBlank() && text.isNotBlank() }?.let { it to text }
        }.toMap()
    }

    // Reads a primitive field as plain text: line breaks kept, HTML tags and common entities removed, whitespace collapsed.
    private fun clean(item: JsonObject, name: String): String {
        // Order matters here. Line breaks are rewritten before tags are stripped, or "<br>" would
        // vanish with them. Entities are decoded after stripping, so a decoded "&lt;b&gt;"
        // survives as text. The whitespace regex leaves "\n" out, so breaks survive and runs of
        // three or more shrink to one blank line. Example: "a<br>b&nbsp;&nbsp;c" becomes "a\nb c".
        val value = item.get(name)?.takeIf { it.isJsonPrimitive }?.asString ?: return ""
        return value
            .replace("<br>", "\n", ignoreCase = true)
            .replace("<br/>", "\n", ignoreCase = true)
            .replace("<br />", "\n", ignoreCase = true)
            .replace(Regex("<[^>]+>"), "")
            .replace("&nbsp;", " ")
            .replace("&amp;", "&")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&#39;", "'")
            .replace(Regex("[ \\t\\x0B\\f\\r]+"), " ")
            .replace(Regex("\\n{3,}"), "\n\n")
            .trim()
    }

    /**
     * Returns null for a missing field, JSON null or any non-array value. Callers chain
     * ?.mapNotNull and then orEmpty, so all three cases end up as an empty list.
     */
    private fun array(item: JsonObject, name: String): JsonArray? {
        val element = item.get(name)?.takeIf { it.isJsonArray } ?: return null
        return element.asJsonArray
    }

    /**
     * Parses the cleaned text, so a quoted "12.50" and a JSON number 12.5 both work. Thousands
     * separators or unit suffixes, as in "1,234" or "5%", give 0.0.
     */
    private fun parseDouble(item: JsonObject, name: String): Double {
        return clean(item, name).toDoubleOrNull() ?: 0.0
    }

    /**
     * Any text that toIntOrNull rejects gives the fallback, including decimals such as "20.0" and
     * values beyond Int range. The fallback is not clamped here; callers that need a minimum use
     * coerceAtLeast.
     */
    private fun parseInt(item: JsonObject, name: String, fallback: Int): Int {
        return clean(item, name).toIntOrNull() ?: fallback
    }

    /**
     * Missing, null and non-primitive values give false.
     */
    private fun parseBool(item: JsonObject, name: String): Boolean {
        val value = item.get(name)?.takeIf { it.isJsonPrimitive } ?: return false
        // For a primitive, Gson's asBoolean reads a JSON boolean directly and otherwise parses the
        // text. So "TRUE" gives true, while 1 or "yes" give false. runCatching makes sure no
        // exception escapes.
        return runCatching { value.asBoolean }.getOrDefault(false)
    }

    /**
     * null means the field is missing, JSON null, an object or an array. Any primitive gives a
     * definite true or false by the same rule as parseBool.
     */
    private fun parseBoolOrNull(item: JsonObject, name: String): Boolean? {
        val value = item.get(name)?.takeIf { it.isJsonPrimitive } ?: return null
        // A present but unrecognised primitive such as "yes" therefore gives false, not null.
        return runCatching { value.asBoolean }.getOrNull()
    }
}
