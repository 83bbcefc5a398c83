/*
 * Turns JSON responses from the daily-article endpoint into model objects. Both list and detail go
 * through dataObject, which rejects non-object roots and explicit failures and returns the "data"
 * object. Fields are then read by lenient helpers that treat missing or non-primitive values as
 * blank or false. Every failure surfaces as an IllegalStateException carrying a user-facing
 * message.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.AibaseDailyArticle
import cn.syvinia.app.model.AibaseDailyListResult

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.util.Locale

object AibaseDailyResponseParser {
    fun list(element: JsonElement): AibaseDailyListResult {
        val data = dataObject(element, "今日AI日报列表暂时无法获取，请稍后重试。")
        // Entries that are not objects, or that lack an id or title, are dropped instead of
        // failing the whole list. A missing or non-array "items" gives an empty list.
        val items = data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { item ->
            if (!item.isJsonObject) return@mapNotNull null
            val journal = item.asJsonObject
            val id = journal.clean("id")
            val title = journal.clean("title")
            if (id.isBlank() || title.isBlank()) return@mapNotNull null
            AibaseDailyArticle(
                id = id,
                title = title,
                summary = journal.clean("summary"),
                pubTime = journal.clean("pub_time"),
                source = journal.clean("source").ifBlank { "AIBase" },
                url = journal.clean("url"),
            )
        }.orEmpty()
        return AibaseDailyListResult(
            page = data.intValue("page", 1).coerceAtLeast(1),
            size = data.intValue("size", 20).coerceAtLeast(1),
            hasNext = data.bool("has_next"),
            items = items,
        )
    }

    fun detail(element: JsonElement): AibaseDailyArticle {
        val data = dataObject(element, "今日AI日报正文暂时无法获取，请稍后重试。")
        val id = data.clean("id")
        val title = data.clean("title")
        // Unlike list, detail returns a single article, so a missing id or title fails the whole
        // call.
        if (id.isBlank() || title.isBlank()) {
            throw IllegalStateException("今日AI日报正文暂时无法获取，请稍后重试。")
        }
        return AibaseDailyArticle(
            id = id,
            title = title,
            summary = data.clean("summary"),
            pubTime = data.clean("pub_time"),
            source = data.clean("source").ifBlank { "AIBase" },
            contentText = data.clean("content_text"),
            url = data.clean("url"),
        )
    }

    private fun dataObject(element: JsonElement, fallbackMessage: String): JsonObject {
        if (!element.isJsonObject) {
            throw IllegalStateException("今日AI日报接口返回异常，请确认服务器接口已上传并能正常运行。")
        }
        val root = element.asJsonObject
        // An absent "success" flag counts as success. A value other than a primitive true, such as
        // "yes" or 1, counts as failure.
        if (root.has("success") && !root.bool("success")) {
            throw IllegalStateException(chineseMessage(root.clean("message"), fallbackMessage))
        }
        return root.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: throw IllegalStateException(fallbackMessage)
    }

    private fun chineseMessage(message: String, fallback: String): String {
        val cleaned = message.trim()
        val lower = cleaned.lowercase(Locale.ROOT)
        // Server text is passed through only when it already contains one of the listed markers.
        // An invalid-key error and HTML error pages map to fixed messages. Everything else,
        // including blank text, uses the caller's fallback.
        return when {
            cleaned.contains("今日AI日报") || cleaned.contains("接口密钥") || cleaned.contains("文章不存在") -> cleaned
            lower.contains("invalid api_key") -> "接口密钥无效。"
            lower.contains("html") || lower.contains("<!doctype") -> "今日AI日报接口返回异常，请稍后重试。"
            cleaned.isBlank() -> fallback
            else -> fallback
        }
    }

    private fun JsonObject.clean(name: String): String =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty().trim()

    private fun JsonObject.intValue(name: String, fallback: Int): Int =
        clean(name).toIntOrNull() ?: fallback

    private fun JsonObject.bool(name: String): Boolean {
        val value = get(name) ?: return false
        if (!value.isJsonPrimitive) return false
        // Gson reads a non-boolean primitive by parsing its string form, so only "true" is true
        // and anything else is false. runCatching keeps a read failure from escaping.
        return runCatching { value.asBoolean }.getOrDefault(false)
    }
}
