/*
 * Turns a finance live-feed JSON response into a FinanceLiveResult. dataObject checks the envelope
 * first and throws IllegalStateException with user-facing Chinese text if the response is not
 * usable. parse then maps each entry of the items array to a FinanceLiveItem and clamps the paging
 * and refresh numbers. Every string and number is read through clean, so HTML markup is removed
 * before it is stored or parsed.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.FinanceLiveItem
import cn.syvinia.app.model.FinanceLiveResult
import com.google.gson.JsonElement
import com.google.gson.JsonObject

object FinanceLiveResponseParser {
    fun parse(element: JsonElement): FinanceLiveResult {
        val data = dataObject(element)
        // A missing or non-array items value gives an empty list, and non-object entries are
        // skipped.
        val items = data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.mapNotNull { value ->
                val objectValue = value.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
                val content = objectValue.clean("content")
                // When there is no title, the first 60 characters of the cleaned content become
                // the title.
                val title = objectValue.clean("title").ifBlank { content.take(60) }
                // When id is missing, one is built from date, time and title: date "d", time "t"
                // and title "x" give "d-t-x".
                val id = objectValue.clean("id").ifBlank { "${objectValue.clean("date")}-${objectValue.clean("time")}-$title" }
                // Entries are dropped only when both title and content are blank.
                if (title.isBlank() && content.isBlank()) {
                    null
                } else {
                    FinanceLiveItem(
                        id = id,
                        time = objectValue.clean("time"),
                        date = objectValue.clean("date"),
                        title = title,
                        content = content.ifBlank { title },
                        url = objectValue.clean("url")
                    )
                }
            }
            .orEmpty()
        return FinanceLiveResult(
            source = data.clean("source"),
            page = data.int("page", 1).coerceAtLeast(1),
            size = data.int("size", 20).coerceAtLeast(1),
            hasNext = data.bool("has_next"),
            refreshSeconds = data.int("refresh_seconds", 60).coerceAtLeast(30),
            newCount = data.int("new_count", 0).coerceAtLeast(0),
            sinceId = data.clean("since_id"),
            items = items
        )
    }

    private fun dataObject(element: JsonElement): JsonObject {
        if (!element.isJsonObject) throw IllegalStateException(INVALID_MESSAGE)
        val root = element.asJsonObject
        // An absent success field passes. A success value that is present but not true, such as
        // false, null or "no", throws.
        if (root.has("success") && !root.bool("success")) {
            throw IllegalStateException(root.clean("message").toChineseMessage())
        }
        // The error message is the same for a non-object root and for a missing or non-object data
        // field.
        return root.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: throw IllegalStateException(INVALID_MESSAGE)
    }

    // Maps a server error message to user-facing text, hiding HTML and upstream failures.
    private fun String.toChineseMessage(): String {
        val value = trim()
        val lower = value.lowercase()
        return when {
            // A message that already names the finance feed is shown as it is, before the HTML and
            // upstream checks run.
            value.contains("财经快讯") -> value
            // Messages that look like HTML pages or upstream failures are replaced with the
            // generic unavailable text.
            lower.contains("html") || lower.contains("<!doctype") || lower.contains("upstream") -> UNAVAILABLE_MESSAGE
            lower.contains("invalid api_key") -> "请输入有效请求。"
            value.isNotBlank() -> value
            else -> UNAVAILABLE_MESSAGE
        }
    }

    // Reads a primitive as text, stripping HTML tags and entities and collapsing whitespace.
    private fun JsonObject.clean(name: String): String {
        // Missing, null, array and object values all read as an empty string.
        val primitive = get(name)?.takeIf { it.isJsonPrimitive }?.asString ?: return ""
        // Order matters: br tags become newlines before other tags are stripped; script and style
        // bodies go first; entities are decoded after stripping so "&lt;b&gt;" stays as text.
        // Whitespace collapsing skips newlines, and three or more newlines shrink to one blank
        // line.
        return primitive
            .replace("<br>", "\n", ignoreCase = true)
            .replace("<br/>", "\n", ignoreCase = true)
            .replace("<br />", "\n", ignoreCase = true)
            .replace(Regex("<script[\\s\\S]*?</script>", RegexOption.IGNORE_CASE), "")
            .replace(Regex("<style[\\s\\S]*?</style>", RegexOption.IGNORE_CASE), "")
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
     * The value is cleaned before parsing, so "<b>5</b>" gives 5. Text that is not a number gives
     * the fallback.
     */
    private fun JsonObject.int(name: String, fallback: Int): Int = clean(name).toIntOrNull() ?: fallback
    /**
     * Gson reads a string or number primitive as true only when its text is "true", ignoring case.
     * Any failure to read the value gives false.
     */
    private fun JsonObject.bool(name: String): Boolean =
        get(name)?.takeIf { it.isJsonPrimitive }?.let { value -> runCatching { value.asBoolean }.getOrDefault(false) } ?: false

    private const val INVALID_MESSAGE = "财经快讯接口返回异常，请稍后重试。"
    private const val UNAVAILABLE_MESSAGE = "财经快讯暂时无法获取，请稍后重试。"
}
