/*
 * Converts Gson JSON responses from the NVDA中文 article service into model objects: category lists,
 * paged article lists, and a single article with its embedded links. Each public entry point first
 * calls dataObject, which rejects a non-object root or a failed "success" flag and returns the
 * "data" object; otherwise it throws IllegalStateException with a Chinese message meant for
 * display. Inside "items" or "links", rows that are not objects or lack required fields are
 * dropped, so they never fail the whole response. Every field read goes through clean, int or
 * bool, which turn missing, non-primitive or malformed values into blanks or defaults.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.NvdacnArticle
import cn.syvinia.app.model.NvdacnCategory
import cn.syvinia.app.model.NvdacnListResult
import cn.syvinia.app.model.ZhengduTextLink
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.jsoup.Jsoup
import java.util.Locale

object NvdacnResponseParser {
    private val urlOnlyText = Regex("""^(?:(?:https?://|www\.)\S+|(?:[A-Za-z0-9-]+\.)+[A-Za-z]{2,}\S*)$""", RegexOption.IGNORE_CASE)
    /**
     * This is the same pattern without anchors, so it can strip URL fragments that are embedded in
     * otherwise readable label text.
     */
    private val urlNoise = Regex("""(?:https?://|www\.)\S+|(?:[A-Za-z0-9-]+\.)+[A-Za-z]{2,}\S*""", RegexOption.IGNORE_CASE)

    fun categories(element: JsonElement): List<NvdacnCategory> {
        val data = element.dataObject("NVDA中文分类暂时无法获取，请稍后重试。")
        // A missing or non-array "items" gives an empty list rather than an error; only a bad
        // envelope throws.
        val rows = data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray ?: return emptyList()
        return rows.mapNotNull { row ->
            val item = row.objectOrNull() ?: return@mapNotNull null
            val id = item.clean("id")
            val name = item.clean("name")
            // Both id and name must be non-blank after trimming, or the row is skipped.
            if (id.isBlank() || name.isBlank()) null else NvdacnCategory(id, name)
        }
    }

    fun list(element: JsonElement): NvdacnListResult {
        val data = element.dataObject("NVDA中文文章列表暂时无法获取，请稍后重试。")
        val rows = data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray
        val items = rows?.mapNotNull { row ->
            val item = row.objectOrNull() ?: return@mapNotNull null
            val id = item.clean("id")
            val title = item.clean("title")
            if (id.isBlank() || title.isBlank()) {
                null
            } else {
                NvdacnArticle(
                    id = id,
                    title = title,
                    summary = item.clean("summary"),
                    pubTime = item.clean("pub_time"),
                    url = item.clean("url")
                )
            }
        }.orEmpty()
        // A missing or unparsable page falls back to 1 and a missing size to 20. Values below 1
        // are raised to 1, so "page": "0" gives 1 and "size": "-5" gives 1.
        return NvdacnListResult(
            category = data.clean("category").ifBlank { "latest" },
            page = data.int("page", 1).coerceAtLeast(1),
            size = data.int("size", 20).coerceAtLeast(1),
            hasNext = data.bool("has_next"),
            items = items
        )
    }

    fun detail(element: JsonElement): NvdacnArticle {
        val item = element.dataObject("NVDA中文文章正文暂时无法获取，请稍后重试。")
        val id = item.clean("id")
        val title = item.clean("title")
        // List rows with a blank id or title are silently skipped, but here there is nothing to
        // skip to, so the whole call fails.
        if (id.isBlank() || title.isBlank()) {
            error("NVDA中文文章正文暂时无法获取，请稍后重试。")
        }
        return NvdacnArticle(
            id = id,
            title = title,
            pubTime = item.clean("pub_time"),
            source = item.clean("source").ifBlank { "NVDA中文" },
            contentText = item.clean("content_text"),
            url = item.clean("url"),
            links = item.links("links")
        )
    }

    private fun JsonElement.dataObject(fallbackMessage: String): JsonObject {
        if (!isJsonObject) {
            error("NVDA中文接口返回异常，请确认服务器接口已上传并能正常运行。")
        }
        val root = asJsonObject
        // A missing "success" key counts as success. A present value that bool reads as false,
        // such as "no", 1 or an object, takes the error path.
        if (root.has("success") && !root.bool("success")) {
            val message = root.clean("message")
            error(chineseMessage(message, fallbackMessage))
        }
        // "data" must be a JSON object; JSON null, an array or a primitive all end in
        // fallbackMessage.
        return root.get("data")?.objectOrNull() ?: error(fallbackMessage)
    }

    // Turns a server error message into a user-facing Chinese message.
    private fun chineseMessage(message: String, fallback: String): String {
        val text = message.trim()
        val lower = text.lowercase(Locale.ROOT)
        return when {
            // A message that already names the service, a missing article or the API key is shown
            // unchanged. A blank message falls through to the fallback.
            text.contains("NVDA中文") || text.contains("文章不存在") || text.contains("接口密钥") -> text
            lower.contains("invalid api_key") -> "接口密钥无效。"
            // If the message contains an HTML page, for example a proxy error page, a generic
            // notice is shown instead of raw markup.
            lower.contains("html") || lower.contains("<!doctype") -> "NVDA中文接口返回异常，请稍后重试。"
            else -> fallback
        }
    }

    /**
     * asJsonObject throws for non-objects, including JSON null; runCatching turns that into null
     * so mapNotNull drops the row.
     */
    private fun JsonElement.objectOrNull(): JsonObject? = runCatching { asJsonObject }.getOrNull()

    /**
     * Numbers and booleans come back in string form, so 42 gives "42". JSON null, arrays and
     * objects give "".
     */
    private fun JsonObject.clean(name: String): String =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()

    /**
     * The string must be a plain integer, so "3" gives 3, while a JSON 3.0 reads as "3.0" and
     * gives the fallback.
     */
    private fun JsonObject.int(name: String, fallback: Int): Int =
        clean(name).toIntOrNull() ?: fallback

    private fun JsonObject.bool(name: String): Boolean {
        val element = get(name)
        if (element == null || !element.isJsonPrimitive) return false
        // Gson reads a string or number primitive by Boolean.parseBoolean, so only "true" in any
        // letter case is true; 1 and "yes" are false.
        return runCatching { element.asBoolean }.getOrDefault(false)
    }

    private fun JsonObject.links(name: String): List<ZhengduTextLink> {
        val rows = get(name)?.takeIf { it.isJsonArray }?.asJsonArray ?: return emptyList()
        return rows.mapNotNull { row ->
            val item = row.objectOrNull() ?: return@mapNotNull null
            val url = item.clean("url")
            if (url.isBlank()) {
                null
            } else {
                // The label prefers "text", then "label". If both are blank, cleanLinkLabel falls
                // back to the URL itself.
                val text = item.clean("text").ifBlank { item.clean("label") }
                ZhengduTextLink(cleanLinkLabel(text, url), url)
            }
        }
    }

    private fun cleanLinkLabel(raw: String, url: String): String {
        // Jsoup strips HTML tags and decodes entities, so "<b>下载</b>" becomes "下载".
        val cleanedText = Jsoup.parse(raw.ifBlank { url }.trim()).text().trim()
        if (cleanedText.isBlank() || urlOnlyText.matches(cleanedText)) {
            return "正文链接"
        }
        return cleanedText
            .replace(urlNoise, "")
            .replace(Regex("""\s+"""), " ")
            .trim()
            .ifBlank { "正文链接" }
    }
}
