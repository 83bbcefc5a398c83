/*
 * Parses tutorial API responses into catalog, page, detail, list and action models, strictly.
 * Every public entry point goes through envelope, which requires a boolean success and an object
 * data member and throws IllegalStateException with a Chinese message otherwise. On failure,
 * server error codes are translated by errorMessage. Required field helpers throw when a field is
 * missing or mistyped. Optional helpers tolerate absence or null but still throw on a wrong type.
 * Display text is then passed through clean() or plain(), while HTML content and URLs are kept
 * raw.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.TutorialActionResult
import cn.syvinia.app.model.TutorialCatalog
import cn.syvinia.app.model.TutorialCategory
import cn.syvinia.app.model.TutorialDetail
import cn.syvinia.app.model.TutorialPage
import cn.syvinia.app.model.TutorialSummary

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import org.jsoup.Jsoup
import org.jsoup.parser.Parser

object TutorialResponseParser {
    /**
     * These are the only category ids a catalog may contain. Any other id makes category() throw.
     */
    private val allowedCategories = setOf(19, 20, 21, 22, 23)

    fun catalog(element: JsonElement): TutorialCatalog {
        val data = envelope(element, "catalog")
        // A single malformed or disallowed category throws, so the catalog parse succeeds for all
        // categories or fails as a whole.
        val categories = data.requiredArray("categories").map(::category)
        // enabled defaults to true and reward_points to 10 only when absent or null. A value of
        // the wrong type throws instead.
        return TutorialCatalog(
            enabled = data.optionalBoolean("enabled") ?: true,
            rewardPoints = data.optionalInt("reward_points") ?: 10,
            categories = categories
        )
    }

    fun page(element: JsonElement): TutorialPage {
        val data = envelope(element, "page")
        val items = data.requiredArray("items").map(::summary)
        // total falls back to the number of items on this page when the server omits it, so a page
        // of 3 items without total reports 3.
        return TutorialPage(
            page = data.optionalInt("page") ?: 1,
            size = data.optionalInt("size") ?: 20,
            total = data.optionalInt("total") ?: items.size,
            items = items
        )
    }

    fun detail(element: JsonElement): TutorialDetail = detailObject(envelope(element, "detail"))

    fun myList(element: JsonElement): List<TutorialDetail> {
        // Each item is parsed with the full detail shape, so every entry needs a numeric id or the
        // whole list fails.
        return envelope(element, "my").requiredArray("items").map(::detailObject)
    }

    fun action(element: JsonElement): TutorialActionResult {
        val data = envelope(element, "action")
        // Missing numbers default to 0, so an id of 0 here can also mean the server sent none.
        return TutorialActionResult(
            id = data.optionalInt("id") ?: 0,
            status = data.optionalInt("status") ?: 0,
            statusText = data.optionalText("status_text"),
            rewardedPoints = data.optionalInt("rewarded_points") ?: 0
        )
    }

    private fun category(element: JsonElement): TutorialCategory {
        val data = element.objectOrError("教程分类字段类型错误")
        val id = data.requiredInt("id", "教程分类字段类型错误")
        // The id is checked after its type, so a numeric id outside the allowed set gives 教程分类无效
        // rather than the type error.
        if (id !in allowedCategories) throw IllegalStateException("教程分类无效")
        return TutorialCategory(
            id = id,
            name = data.optionalText("name")
        )
    }

    private fun summary(element: JsonElement): TutorialSummary {
        val data = element.objectOrError("教程文章字段类型错误")
        // The title is stripped of markup and replaced with 未命名教程 when blank. The excerpt only
        // gets entity unescaping, and url is passed through unchanged.
        return TutorialSummary(
            id = data.requiredInt("id", "教程文章字段类型错误"),
            title = data.optionalText("title").clean().ifBlank { "未命名教程" },
            excerpt = data.optionalText("excerpt").plain(),
            categoryId = data.optionalInt("category_id") ?: 0,
            categoryName = data.optionalText("category_name").clean(),
            publisher = data.optionalText("publisher").clean(),
            date = data.optionalText("date").clean(),
            views = data.optionalInt("views") ?: 0,
            status = data.optionalInt("status") ?: 0,
            statusText = data.optionalText("status_text").clean(),
            url = data.optionalText("url")
        )
    }

    private fun detailObject(element: JsonElement): TutorialDetail {
        val data = element.objectOrError("教程详情字段类型错误")
        // contentHtml keeps the raw markup, while contentText gets entity unescaping and
        // line-break normalisation only, so the two carry different renderings of the body.
        return TutorialDetail(
            id = data.requiredInt("id", "教程详情字段类型错误"),
            title = data.optionalText("title").clean().ifBlank { "未命名教程" },
            excerpt = data.optionalText("excerpt").plain(),
            contentText = data.optionalText("content_text").plain(),
            contentHtml = data.optionalText("content_html"),
            categoryId = data.optionalInt("category_id") ?: 0,
            categoryName = data.optionalText("category_name").clean(),
            publisher = data.optionalText("publisher").clean(),
            source = data.optionalText("source").clean(),
            status = data.optionalInt("status") ?: 0,
            statusText = data.optionalText("status_text").clean(),
            date = data.optionalText("date").clean(),
            views = data.optionalInt("views") ?: 0,
            url = data.optionalText("url")
        )
    }

    private fun envelope(element: JsonElement, kind: String): JsonObject {
        if (!element.isJsonObject) throw IllegalStateException("教程接口返回内容无法识别")
        val root = element.asJsonObject
        // success must be present, non-null and a JSON boolean. A string "true" or the number 1 is
        // rejected by the next check.
        if (!root.has("success") || root["success"].isJsonNull) throw IllegalStateException("教程接口缺少 success 字段")
        val success = root["success"]
        if (!success.isJsonPrimitive || !success.asJsonPrimitive.isBoolean) throw IllegalStateException("教程接口 success 字段类型错误")
        // On failure the message code goes through errorMessage. A missing or null message yields
        // the generic fallback text.
        if (!success.asBoolean) {
            throw IllegalStateException(errorMessage(root.optionalText("message")))
        }
        // data is checked only after success is true, so an error response without data still
        // reports the server message.
        if (!root.has("data") || root["data"].isJsonNull) throw IllegalStateException("教程接口缺少 data 字段")
        return root["data"].objectOrError("教程接口 data 类型错误")
    }

    private fun JsonElement.objectOrError(message: String): JsonObject {
        return if (isJsonObject) asJsonObject else throw IllegalStateException(message)
    }

    private fun JsonObject.requiredArray(name: String): List<JsonElement> {
        val element = get(name)
        if (element == null || element.isJsonNull || !element.isJsonArray) {
            throw IllegalStateException("教程接口字段类型错误：$name")
        }
        return element.asJsonArray.toList()
    }

    private fun JsonObject.requiredInt(name: String, message: String): Int {
        val element = get(name)
        // Only JSON numbers pass, so a numeric string such as "12" is rejected here.
        if (element == null || element.isJsonNull || !element.isJsonPrimitive || !element.asJsonPrimitive.isNumber) {
            throw IllegalStateException(message)
        }
        // Any exception from the conversion is rethrown with the caller's message, so callers see
        // one exception type.
        return runCatching { element.asInt }.getOrElse { throw IllegalStateException(message) }
    }

    private fun JsonObject.optionalInt(name: String): Int? {
        // Absent and explicit null are treated alike and return null, so each caller applies its
        // own default.
        val element = get(name) ?: return null
        if (element.isJsonNull) return null
        if (!element.isJsonPrimitive || !element.asJsonPrimitive.isNumber) {
            throw IllegalStateException("教程接口字段类型错误：$name")
        }
        return runCatching { element.asInt }.getOrElse { throw IllegalStateException("教程接口字段类型错误：$name") }
    }

    private fun JsonObject.optionalBoolean(name: String): Boolean? {
        val element = get(name) ?: return null
        if (element.isJsonNull) return null
        if (!element.isJsonPrimitive || !element.asJsonPrimitive.isBoolean) {
            throw IllegalStateException("教程接口字段类型错误：$name")
        }
        return element.asBoolean
    }

    /**
     * Returns an empty string rather than null, which is why callers use ifBlank to supply
     * defaults.
     */
    private fun JsonObject.optionalText(name: String): String {
        val element = get(name) ?: return ""
        if (element.isJsonNull) return ""
        if (!element.isJsonPrimitive || !element.asJsonPrimitive.isString) {
            throw IllegalStateException("教程接口字段类型错误：$name")
        }
        return element.asString
    }

    /**
     * clean() drops tags and collapses whitespace through Jsoup, so "<b>Hi</b>  there" becomes "Hi
     * there". plain() only unescapes entities and normalises line breaks, so "a &amp; b\r\n"
     * becomes "a & b".
     */
    private fun String.clean(): String = Jsoup.parse(this).text().trim()
    private fun String.plain(): String = Parser.unescapeEntities(this, false).replace("\r\n", "\n").replace('\r', '\n').trim()

    /**
     * Known error codes map to fixed messages. Any other message is shown trimmed, and a blank one
     * gets the generic retry text.
     */
    private fun errorMessage(raw: String): String = when (val value = raw.trim()) {
        "invalid_id" -> "教程记录无效"
        "invalid_title" -> "请填写教程标题"
        "invalid_body" -> "请填写教程正文"
        "tutorial_unavailable", "tutorial_not_found" -> "教程已下线或不存在"
        "invalid_category" -> "教程分类无效，请重新选择"
        else -> value.ifBlank { "教程接口返回异常，请稍后重试" }
    }
}
