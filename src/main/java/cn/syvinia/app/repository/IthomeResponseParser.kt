/*
 * Converts Gson trees from the article service into category lists, paged article lists and single
 * articles. Each public method first calls dataObject, which throws IllegalStateException with a
 * user-facing message when the root is not an object, reports failure, or lacks a data object.
 * Fields are then read through clean, int and bool. These return empty text, a fallback or false
 * for missing or mistyped values instead of throwing.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.IthomeArticle
import cn.syvinia.app.model.IthomeCategory
import cn.syvinia.app.model.IthomeListResult
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Locale

internal object IthomeResponseParser {
    fun categories(element: JsonElement): List<IthomeCategory> {
        val data = dataObject(element, "IT之家分类暂时无法获取，请稍后重试。")
        // A missing or non-array items field gives an empty list. Entries that are not objects, or
        // that have a blank id or name, are dropped rather than failing the whole response.
        return data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { item ->
            if (!item.isJsonObject) return@mapNotNull null
            val json = item.asJsonObject ?: return@mapNotNull null
            val id = json.clean("id")
            val name = json.clean("name")
            if (id.isBlank() || name.isBlank()) null else IthomeCategory(id, name)
        }.orEmpty()
    }

    fun list(element: JsonElement): IthomeListResult {
        val data = dataObject(element, "IT之家文章列表暂时无法获取，请稍后重试。")
        val items = data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { item ->
            if (!item.isJsonObject) return@mapNotNull null
            val json = item.asJsonObject ?: return@mapNotNull null
            val id = json.clean("id")
            val title = json.clean("title")
            if (id.isBlank() || title.isBlank()) return@mapNotNull null
            IthomeArticle(
                id = id,
                title = title,
                summary = json.clean("summary"),
                pubTime = json.clean("pub_time"),
                url = json.clean("url"),
            )
        }.orEmpty()
        // Example: page "abc" or missing gives 1, page "0" is coerced to 1, and a missing has_next
        // gives false. A blank category becomes "latest".
        return IthomeListResult(
            category = data.clean("category").ifBlank { "latest" },
            page = data.int("page", 1).coerceAtLeast(1),
            size = data.int("size", 20).coerceAtLeast(1),
            hasNext = data.bool("has_next"),
            items = items,
        )
    }

    fun detail(element: JsonElement): IthomeArticle {
        val data = dataObject(element, "IT之家文章正文暂时无法获取，请稍后重试。")
        val id = data.clean("id")
        val title = data.clean("title")
        // Summary is not read here, so it keeps the model's default. A blank id or title rejects
        // the whole detail with the caller's fallback text.
        if (id.isBlank() || title.isBlank()) {
            throw IllegalStateException("IT之家文章正文暂时无法获取，请稍后重试。")
        }
        return IthomeArticle(
            id = id,
            title = title,
            pubTime = data.clean("pub_time"),
            source = data.clean("source").ifBlank { "IT之家" },
            contentText = data.clean("content_text"),
            url = data.clean("url"),
        )
    }

    private fun dataObject(element: JsonElement, fallbackMessage: String): JsonObject {
        if (!element.isJsonObject) {
            throw IllegalStateException("IT之家接口返回异常，请确认服务器接口已上传并能正常运行。")
        }
        val root = element.asJsonObject
        // Success is only checked when the key is present, so its absence counts as success.
        // Through Gson's asBoolean, anything other than true or the text "true" counts as failure,
        // for example 1 or "yes".
        if (root.has("success") && !root.bool("success")) {
            throw IllegalStateException(chineseMessage(root.clean("message"), fallbackMessage))
        }
        // A data value that is null, an array or a primitive is treated like a missing one.
        return root.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: throw IllegalStateException(fallbackMessage)
    }

    /**
     * A server message containing one of three fixed phrases is shown unchanged. An invalid key
     * gets its own text, and HTML-looking text is replaced so markup never reaches the user.
     * Anything else, including an empty message, falls back to the caller's text.
     */
    private fun chineseMessage(message: String, fallback: String): String {
        val raw = message.trim()
        val lower = raw.lowercase(Locale.ROOT)
        if (raw.contains("IT之家") || raw.contains("文章不存在") || raw.contains("接口密钥")) return raw
        return when {
            lower.contains("invalid api_key") -> "接口密钥无效。"
            lower.contains("html") || lower.contains("<!doctype") -> "IT之家接口返回异常，请稍后重试。"
            else -> fallback
        }
    }

    /**
     * JSON null, arrays and objects give empty text. Numbers and booleans come back as their
     * string form, trimmed.
     */
    private fun JsonObject.clean(name: String): String {
        val element = get(name) ?: return ""
        return if (!element.isJsonPrimitive) "" else element.asString?.trim().orEmpty()
    }

    private fun JsonObject.int(name: String, fallback: Int): Int = clean(name).toIntOrNull() ?: fallback

    /**
     * Non-primitive or unparsable values read as false.
     */
    private fun JsonObject.bool(name: String): Boolean {
        val element = get(name) ?: return false
        return element.isJsonPrimitive && runCatching { element.asBoolean }.getOrDefault(false)
    }
}
