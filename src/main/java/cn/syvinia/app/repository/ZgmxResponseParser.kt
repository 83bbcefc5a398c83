/*
 * Turns Gson responses from the article service into ZgmxArticle models: list builds a paged
 * ZgmxListResult and detail builds one article. Both first pass through unwrapSuccess, which
 * throws IllegalStateException, carrying the server's message or a fallback, on a bad envelope.
 * Field reads go through helpers that try several key names in order, so capitalized and lowercase
 * variants are both accepted, and blank strings count as missing.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ZgmxArticle
import cn.syvinia.app.model.ZgmxListResult
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlin.math.max

object ZgmxResponseParser {
    fun list(element: JsonElement, pageSize: Int): ZgmxListResult {
        // The payload sits under "obj" when that is an object; otherwise the unwrapped object
        // itself is read, which runs unwrapSuccess and its checks a second time.
        val root = unwrapSuccess(element, "中国盲协文章列表加载失败，请稍后重试。").childObject("obj")
            ?: unwrapSuccess(element, "中国盲协文章列表加载失败，请稍后重试。")
        val total = root.intValue("Total", "total", "count")
        // A missing or unparsable page number reads as 0 and is raised to 1.
        val pageNo = root.intValue("Current", "current", "page").coerceAtLeast(1)
        val items = root.firstExisting("Result", "items", "list", "rows")
            ?.takeIf { it.isJsonArray }
            ?.asJsonArray
            ?.mapNotNull { item ->
                item.takeIf { it.isJsonObject }?.asJsonObject?.let { obj ->
                    val id = obj.stringValue("N_ID", "id") ?: return@let null
                    ZgmxArticle(
                        id = id,
                        title = obj.stringValue("N_Title", "title").orEmpty().ifBlank { "未命名文章" },
                        contentHtml = obj.stringValue("N_Content", "content_html", "content").orEmpty(),
                        date = obj.stringValue("N_ShowTime", "date").orEmpty(),
                        source = obj.stringValue("N_Source", "source").orEmpty(),
                        url = "https://wap.zgmx.org.cn/newsdetail/d-$id.html",
                        page = pageNo,
                    )
                }
            }
            .orEmpty()
        // With total 45 and pageSize 10, 4.5 rounds up to 5 pages. With a missing total, 7 items
        // give max(0, 7) / 10 and round up to 1. A pageSize of 0 divides by 1, and an empty page
        // still reports 1.
        val pages = kotlin.math.ceil(max(total, items.size).toDouble() / max(pageSize, 1)).toInt().coerceAtLeast(1)
        return ZgmxListResult(total = total, currentPage = pageNo, totalPages = pages, items = items)
    }

    fun detail(element: JsonElement): ZgmxArticle {
        val data = unwrapSuccess(element, "中国盲协文章暂时无法打开，请稍后重试。")
        val id = data.stringValue("id", "N_ID") ?: throw IllegalStateException("中国盲协文章暂时无法打开，请稍后重试。")
        return ZgmxArticle(
            id = id,
            title = data.stringValue("title", "N_Title").orEmpty().ifBlank { "中国盲协文章" },
            contentHtml = data.stringValue("content_html", "N_Content").orEmpty(),
            contentText = data.stringValue("content_text").orEmpty(),
            date = data.stringValue("date", "N_ShowTime").orEmpty(),
            source = data.stringValue("source", "N_Source").orEmpty(),
            url = data.stringValue("url").orEmpty().ifBlank { "https://wap.zgmx.org.cn/newsdetail/d-$id.html" },
        )
    }

    private fun unwrapSuccess(element: JsonElement, fallbackMessage: String): JsonObject {
        if (!element.isJsonObject) throw IllegalStateException("中国盲协接口返回异常，请确认服务器接口已上传并能正常运行。")
        val response = element.asJsonObject
        // A missing or unreadable "success" gives null and passes, so only an explicit false fails
        // here.
        val success = response.get("success")?.asBooleanSafely()
        if (success == false) throw IllegalStateException(response.stringValue("message", "msg", "error").orEmpty().ifBlank { fallbackMessage })
        val data = response.childObject("data") ?: response
        // A present, non-blank code other than "200" marks a failed request
        val code = data.stringValue("code")
        if (code != null && code != "200") throw IllegalStateException(data.stringValue("message", "msg", "error").orEmpty().ifBlank { fallbackMessage })
        return data
    }

    private fun JsonObject.childObject(name: String): JsonObject? =
        get(name)?.takeIf { it.isJsonObject }?.asJsonObject

    /**
     * JSON null values are skipped like absent keys, and any element type is returned, so callers
     * check for arrays themselves.
     */
    private fun JsonObject.firstExisting(vararg names: String): com.google.gson.JsonElement? =
        names.firstNotNullOfOrNull { name -> get(name)?.takeUnless { it.isJsonNull } }

    /**
     * Non-primitive and blank values fall through to the next name, and numbers come back in their
     * string form.
     */
    private fun JsonObject.stringValue(vararg names: String): String? =
        names.firstNotNullOfOrNull { name -> get(name)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() } }

    /**
     * A primitive that will not parse as an int, such as "abc", is skipped; 0 is returned when no
     * name yields one.
     */
    private fun JsonObject.intValue(vararg names: String): Int =
        names.firstNotNullOfOrNull { name -> get(name)?.takeIf { it.isJsonPrimitive }?.runCatching { asInt }?.getOrNull() } ?: 0

    /**
     * Non-zero numbers read as true. Strings are true only for exactly "true" or "1", so "TRUE" or
     * "yes" read as false and make unwrapSuccess throw. Objects and arrays give null.
     */
    private fun com.google.gson.JsonElement.asBooleanSafely(): Boolean? = runCatching {
        when {
            isJsonPrimitive && asJsonPrimitive.isBoolean -> asBoolean
            isJsonPrimitive && asJsonPrimitive.isNumber -> asInt != 0
            isJsonPrimitive && asJsonPrimitive.isString -> asString == "true" || asString == "1"
            else -> null
        }
    }.getOrNull()
}
