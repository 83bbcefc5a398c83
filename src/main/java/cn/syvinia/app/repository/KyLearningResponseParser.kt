/*
 * Turns Gson JSON responses into a list of KyLearningCategory, a paged KyLearningListResult, or a
 * single KyLearningArticle. Each public method first passes the root to dataObject. dataObject
 * rejects roots that are not objects and responses with success false, and unwraps the "data"
 * object. It throws IllegalStateException carrying a fixed message when any of this fails. After
 * that, fields are read only through the text, int and bool helpers, which trim values and fall
 * back to defaults instead of throwing.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.KyLearningArticle
import cn.syvinia.app.model.KyLearningCategory
import cn.syvinia.app.model.KyLearningListResult
import com.google.gson.JsonElement
import com.google.gson.JsonObject

object KyLearningResponseParser {
    fun categories(element: JsonElement): List<KyLearningCategory> {
        val data = dataObject(
            element,
            "\u5ef6\u4f38\u5b66\u4e60\u5206\u7c7b\u6682\u65f6\u65e0\u6cd5\u83b7\u53d6\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002"
        )
        // A missing or non-array "items" gives an empty list. Entries that are not objects, or
        // that have a blank id or name, are dropped without error.
        return data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.mapNotNull { item ->
                val obj = item.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
                val id = obj.text("id")
                val name = obj.text("name")
                if (id.isBlank() || name.isBlank()) null else KyLearningCategory(id = id, name = name)
            }
            ?: emptyList()
    }

    fun list(element: JsonElement): KyLearningListResult {
        val data = dataObject(
            element,
            "\u5ef6\u4f38\u5b66\u4e60\u6587\u7ae0\u5217\u8868\u6682\u65f6\u65e0\u6cd5\u83b7\u53d6\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002"
        )
        val articles = data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.mapNotNull { item ->
                val obj = item.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
                val id = obj.text("id")
                val title = obj.text("title")
                // Unlike detail, which throws on a blank id or title, a list entry with one is
                // skipped and the rest of the page is kept.
                if (id.isBlank() || title.isBlank()) {
                    null
                } else {
                    KyLearningArticle(
                        id = id,
                        title = title,
                        summary = obj.text("summary"),
                        pubTime = obj.text("pub_time"),
                        contentText = obj.text("content_text")
                    )
                }
            }
            .orEmpty()
        // Out-of-range or missing values get defaults. For example, page "0" is raised to 1, page
        // "abc" falls back to 1, a missing category becomes "all", and a missing has_next is
        // false.
        return KyLearningListResult(
            category = data.text("category").ifBlank { "all" },
            page = data.int("page", 1).coerceAtLeast(1),
            size = data.int("size", 20).coerceAtLeast(1),
            hasNext = data.bool("has_next"),
            items = articles
        )
    }

    fun detail(element: JsonElement): KyLearningArticle {
        val data = dataObject(
            element,
            "\u5ef6\u4f38\u5b66\u4e60\u6587\u7ae0\u6b63\u6587\u6682\u65f6\u65e0\u6cd5\u83b7\u53d6\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002"
        )
        val id = data.text("id")
        val title = data.text("title")
        if (id.isBlank() || title.isBlank()) {
            throw IllegalStateException(
                "\u5ef6\u4f38\u5b66\u4e60\u6587\u7ae0\u6b63\u6587\u6682\u65f6\u65e0\u6cd5\u83b7\u53d6\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002"
            )
        }
        return KyLearningArticle(
            id = id,
            title = title,
            summary = data.text("summary"),
            pubTime = data.text("pub_time"),
            contentText = data.text("content_text")
        )
    }

    private fun dataObject(element: JsonElement, fallbackMessage: String): JsonObject {
        if (!element.isJsonObject) {
            throw IllegalStateException(
                "\u5ef6\u4f38\u5b66\u4e60\u63a5\u53e3\u8fd4\u56de\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\u670d\u52a1\u5668\u63a5\u53e3\u5df2\u4e0a\u4f20\u5e76\u80fd\u6b63\u5e38\u8fd0\u884c\u3002"
            )
        }
        val root = element.asJsonObject
        // success is checked only when the key exists, so a response without it is treated as
        // successful.
        if (root.has("success") && !root.bool("success")) {
            // The server text is used only if safeMessage accepts it; otherwise the caller's
            // fallback message is shown.
            throw IllegalStateException(safeMessage(root.text("message"), fallbackMessage))
        }
        // A missing, null or non-object "data" throws with the per-call fallback message.
        return root.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: throw IllegalStateException(fallbackMessage)
    }

    // Server messages that are already user-facing are kept; known technical errors get friendly text.
    private fun safeMessage(message: String, fallbackMessage: String): String {
        // The pass-through checks run first, so a message that contains one of those phrases is
        // kept even if it also contains "html". A blank message matches nothing and yields the
        // fallback.
        val raw = message.trim()
        val lower = raw.lowercase()
        return when {
            raw.contains("\u5ef6\u4f38\u5b66\u4e60") || raw.contains("\u6587\u7ae0\u4e0d\u5b58\u5728") ||
                raw.contains("\u63a5\u53e3\u5bc6\u94a5") -> raw
            lower.contains("invalid api_key") -> "\u63a5\u53e3\u5bc6\u94a5\u65e0\u6548\u3002"
            lower.contains("html") || lower.contains("<!doctype") ->
                "\u5ef6\u4f38\u5b66\u4e60\u63a5\u53e3\u8fd4\u56de\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002"
            else -> fallbackMessage
        }
    }

    /**
     * Absent, null, object or array values all become "", and every result is trimmed. Numbers
     * come back as their string form.
     */
    private fun JsonObject.text(name: String): String {
        return get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty().trim()
    }

    /**
     * The value is parsed from the trimmed text, so "2.0", "" or a missing key all give the
     * default.
     */
    private fun JsonObject.int(name: String, default: Int): Int =
        text(name).toIntOrNull() ?: default

    /**
     * For a string or number, Gson's asBoolean is true only for the text "true" in any case. This
     * means 1 or "1" reads as false, and so does any non-primitive value.
     */
    private fun JsonObject.bool(name: String): Boolean {
        val value = get(name)?.takeIf { it.isJsonPrimitive } ?: return false
        return runCatching { value.asBoolean }.getOrDefault(false)
    }
}
