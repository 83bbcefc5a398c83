/*
 * Turns JSON responses from the Sina news service into a category list, a paged article list and a
 * single article's details. Each public parser first calls dataObject, which rejects a non-object
 * root or a failed success flag and returns the "data" object, so every failure surfaces as an
 * IllegalStateException carrying a Chinese message meant for the user. Fields are read through
 * clean, intOf and bool, which turn missing or odd values into empty text, defaults or false
 * instead of throwing.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.SinaNewsArticle
import cn.syvinia.app.model.SinaNewsCategory
import cn.syvinia.app.model.SinaNewsListResult

import com.google.gson.JsonElement
import com.google.gson.JsonObject

internal object SinaNewsResponseParser {
    fun categories(element: JsonElement): List<SinaNewsCategory> {
        // The message passed here is used when "data" is missing, and also when the server's own
        // error text is not one chineseMessage recognises.
        val data = dataObject(element, "新浪新闻分类暂时无法获取，请稍后重试。")
        // A missing or non-array "items" gives an empty list through orEmpty, and non-object
        // entries or entries with a blank id or name are skipped, so one bad entry never fails the
        // whole call.
        return data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { item ->
            if (!item.isJsonObject) return@mapNotNull null
            val value = item.asJsonObject
            val id = value.clean("id")
            val name = value.clean("name")
            if (id.isBlank() || name.isBlank()) null else SinaNewsCategory(id, name)
        }.orEmpty()
    }

    fun list(element: JsonElement): SinaNewsListResult {
        val data = dataObject(element, "新浪新闻文章列表暂时无法获取，请稍后重试。")
        val items = data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { item ->
            if (!item.isJsonObject) return@mapNotNull null
            val value = item.asJsonObject
            val id = value.clean("id")
            val title = value.clean("title")
            if (id.isBlank() || title.isBlank()) {
                null
            } else {
                SinaNewsArticle(
                    id = id,
                    title = title,
                    summary = value.clean("summary"),
                    pubTime = value.clean("pub_time"),
                    url = value.clean("url")
                )
            }
        }.orEmpty()
        // A blank category becomes "latest". Page and size fall back to 1 and 20 when missing or
        // not numeric, and coerceAtLeast lifts zero or negative values, so page "0" becomes 1 and
        // size "abc" becomes 20.
        return SinaNewsListResult(
            category = data.clean("category").ifBlank { "latest" },
            page = data.intOf("page", 1).coerceAtLeast(1),
            size = data.intOf("size", 20).coerceAtLeast(1),
            hasNext = data.bool("has_next"),
            items = items
        )
    }

    fun detail(element: JsonElement): SinaNewsArticle {
        val data = dataObject(element, "新浪新闻文章正文暂时无法获取，请稍后重试。")
        val id = data.clean("id")
        val title = data.clean("title")
        // Unlike list, which skips bad entries, a detail with no id or title has nothing to fall
        // back on, so it throws.
        if (id.isBlank() || title.isBlank()) {
            throw IllegalStateException("新浪新闻文章正文暂时无法获取，请稍后重试。")
        }
        return SinaNewsArticle(
            id = id,
            title = title,
            pubTime = data.clean("pub_time"),
            source = data.clean("source").ifBlank { "新浪新闻" },
            contentText = data.clean("content_text"),
            url = data.clean("url")
        )
    }

    private fun dataObject(element: JsonElement, fallbackMessage: String): JsonObject {
        if (!element.isJsonObject) {
            throw IllegalStateException("新浪新闻接口返回异常，请确认服务器接口已上传并能正常运行。")
        }
        val root = element.asJsonObject
        // A root with no "success" key passes. When the key is present, bool also gives false for
        // values that do not read as true, such as "1", so those fail too.
        if (root.has("success") && !root.bool("success")) {
            throw IllegalStateException(chineseMessage(root.clean("message"), fallbackMessage))
        }
        return root.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: throw IllegalStateException(fallbackMessage)
    }

    /**
     * Server text that already contains one of the known Chinese phrases is shown unchanged. An
     * "invalid api_key" message, matched in any case, maps to a fixed Chinese text, and
     * HTML-looking bodies map to a generic error. Everything else, including blank text, uses the
     * caller's fallback.
     */
    private fun chineseMessage(message: String, fallback: String): String {
        val trimmed = message.trim()
        val lowered = trimmed.lowercase()
        return when {
            trimmed.contains("新浪新闻") || trimmed.contains("文章不存在") || trimmed.contains("接口密钥") -> trimmed
            lowered.contains("invalid api_key") -> "接口密钥无效。"
            lowered.contains("html") || lowered.contains("<!doctype") -> "新浪新闻接口返回异常，请稍后重试。"
            trimmed.isBlank() -> fallback
            else -> fallback
        }
    }

    /**
     * Only primitives are read, so missing keys, JSON null, arrays and objects all become "". A
     * number such as 3 becomes "3", and all text is trimmed.
     */
    private fun JsonObject.clean(name: String): String =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()

    /**
     * Because the value goes through clean first, " 12 " parses as 12, while "1.5" or "" returns
     * the fallback.
     */
    private fun JsonObject.intOf(name: String, fallback: Int): Int =
        clean(name).toIntOrNull() ?: fallback

    /**
     * A missing or non-primitive value gives false, and runCatching turns any conversion error
     * into false as well.
     */
    private fun JsonObject.bool(name: String): Boolean =
        get(name)?.takeIf { it.isJsonPrimitive }?.let { value -> runCatching { value.asBoolean }.getOrNull() } ?: false
}
