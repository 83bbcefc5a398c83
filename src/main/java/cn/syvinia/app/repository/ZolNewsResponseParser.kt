/*
 * Converts news API JSON into category trees, paged article lists and single articles. Each public
 * entry first calls dataObject, which rejects non-object roots and unsuccessful responses with a
 * Chinese error message and otherwise returns the nested data object. Fields are then read through
 * the clean, int and bool helpers, which tolerate missing or wrongly typed values. Malformed list
 * entries are skipped rather than failing the whole parse.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ZolNewsArticle
import cn.syvinia.app.model.ZolNewsCategory
import cn.syvinia.app.model.ZolNewsListResult

import com.google.gson.JsonElement
import com.google.gson.JsonObject

object ZolNewsResponseParser {
    /**
     * Items that are not objects or lack an id or name are dropped, and a missing items array
     * gives an empty list.
     */
    fun categories(element: JsonElement): List<ZolNewsCategory> =
        dataObject(element, "中关村新闻分类暂时无法获取，请稍后重试。")
            .get("items")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.mapNotNull { item -> item.takeIf { it.isJsonObject }?.asJsonObject?.let(ZolNewsResponseParser::parseCategory) }
            .orEmpty()

    fun list(element: JsonElement): ZolNewsListResult {
        val data = dataObject(element, "中关村新闻文章列表暂时无法获取，请稍后重试。")
        return ZolNewsListResult(
            category = data.clean("category").ifBlank { "latest" },
            subcategory = data.clean("subcategory"),
            page = data.int("page", 1).coerceAtLeast(1),
            size = data.int("size", 20).coerceAtLeast(1),
            hasNext = data.bool("has_next"),
            aggregated = data.bool("aggregated"),
            stale = data.bool("stale"),
            items = data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray
                ?.mapNotNull { item ->
                    if (!item.isJsonObject) return@mapNotNull null
                    val obj = item.asJsonObject
                    val id = obj.clean("id")
                    val title = obj.clean("title")
                    // An entry without an id or title is skipped rather than failing the whole
                    // list.
                    if (id.isBlank() || title.isBlank()) return@mapNotNull null
                    ZolNewsArticle(
                        id = id,
                        title = title,
                        summary = obj.clean("summary"),
                        pubTime = obj.clean("pub_time"),
                        subcategory = obj.clean("subcategory"),
                        url = obj.clean("url")
                    )
                }
                .orEmpty()
        )
    }

    fun detail(element: JsonElement): ZolNewsArticle {
        val data = dataObject(element, "中关村新闻文章正文暂时无法获取，请稍后重试。")
        val id = data.clean("id")
        val title = data.clean("title")
        // Unlike list, a detail without an id or title throws, using the same fallback message.
        if (id.isBlank() || title.isBlank()) error("中关村新闻文章正文暂时无法获取，请稍后重试。")
        return ZolNewsArticle(
            id = id,
            title = title,
            summary = data.clean("summary"),
            pubTime = data.clean("pub_time"),
            subcategory = data.clean("subcategory"),
            source = data.clean("source").ifBlank { "中关村在线" },
            contentText = data.clean("content_text"),
            url = data.clean("url")
        )
    }

    private fun dataObject(element: JsonElement, fallbackMessage: String): JsonObject {
        if (!element.isJsonObject) error("中关村新闻接口返回异常，请确认服务器接口已上传并能正常运行。")
        val root = element.asJsonObject
        // The success key only matters when present, and then any value that does not read as true
        // throws.
        if (root.has("success") && !root.bool("success")) {
            error(chineseMessage(root.clean("message"), fallbackMessage))
        }
        return root.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: error(fallbackMessage)
    }

    /**
     * Server messages already written for the user pass through, an invalid key error maps to a
     * fixed text, and anything else, including HTML error pages, becomes the caller's fallback.
     */
    private fun chineseMessage(message: String, fallback: String): String {
        val text = message.trim()
        val lower = text.lowercase()
        return when {
            text.contains("中关村新闻") || text.contains("文章不存在") || text.contains("接口密钥") -> text
            lower.contains("invalid api_key") -> "接口密钥无效。"
            lower.contains("html") || lower.contains("<!doctype") -> fallback
            else -> fallback
        }
    }

    /**
     * Children are parsed with the same rules, so an invalid node at any depth is dropped along
     * with its subtree.
     */
    private fun parseCategory(obj: JsonObject): ZolNewsCategory? {
        val id = obj.clean("id")
        val name = obj.clean("name")
        if (id.isBlank() || name.isBlank()) return null
        return ZolNewsCategory(
            id = id,
            name = name,
            children = obj.get("children")?.takeIf { it.isJsonArray }?.asJsonArray
                ?.mapNotNull { item -> item.takeIf { it.isJsonObject }?.asJsonObject?.let(ZolNewsResponseParser::parseCategory) }
                .orEmpty()
        )
    }

    /**
     * Only primitives are read, so missing keys, JSON null, objects and arrays all yield an empty
     * string.
     */
    private fun JsonObject.clean(name: String): String = get(name)?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
    private fun JsonObject.int(name: String, fallback: Int): Int = clean(name).toIntOrNull() ?: fallback
    /**
     * Missing, non-primitive or unparseable values read as false.
     */
    private fun JsonObject.bool(name: String): Boolean {
        val element = get(name) ?: return false
        if (!element.isJsonPrimitive) return false
        return runCatching { element.asBoolean }.getOrDefault(false)
    }
}
