/*
 * Converts Gson JSON responses from the 澎湃新闻 news service into category lists, paged article lists
 * and single articles. Every public method first passes through dataObject, which throws
 * IllegalStateException with a displayable Chinese message when the root is not an object,
 * "success" reads false, or "data" is not an object. Malformed list rows are skipped rather than
 * failing the call. Field access goes through clean, int and bool, which turn absent or odd values
 * into blanks or defaults. Detail results carry no link list, and the default category is
 * "important".
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.PengpaiNewsArticle
import cn.syvinia.app.model.PengpaiNewsCategory
import cn.syvinia.app.model.PengpaiNewsListResult
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Locale

object PengpaiNewsResponseParser {
    fun categories(element: JsonElement): List<PengpaiNewsCategory> {
        val data = element.dataObject("澎湃新闻分类暂时无法获取，请稍后重试。")
        // A missing or non-array "items" yields an empty list; only envelope problems throw.
        val rows = data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray ?: return emptyList()
        return rows.mapNotNull { row ->
            val item = row.objectOrNull() ?: return@mapNotNull null
            val id = item.clean("id")
            val name = item.clean("name")
            if (id.isBlank() || name.isBlank()) null else PengpaiNewsCategory(id, name)
        }
    }

    fun list(element: JsonElement): PengpaiNewsListResult {
        val data = element.dataObject("澎湃新闻文章列表暂时无法获取，请稍后重试。")
        val rows = data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray
        val items = rows?.mapNotNull { row ->
            val item = row.objectOrNull() ?: return@mapNotNull null
            val id = item.clean("id")
            val title = item.clean("title")
            if (id.isBlank() || title.isBlank()) {
                null
            } else {
                PengpaiNewsArticle(
                    id = id,
                    title = title,
                    summary = item.clean("summary"),
                    pubTime = item.clean("pub_time"),
                    url = item.clean("url")
                )
            }
        }.orEmpty()
        // Example: "page": "abc" gives 1, a missing size gives 20, and any value below 1 is raised
        // to 1. A missing or non-boolean has_next gives false.
        return PengpaiNewsListResult(
            category = data.clean("category").ifBlank { "important" },
            page = data.int("page", 1).coerceAtLeast(1),
            size = data.int("size", 20).coerceAtLeast(1),
            hasNext = data.bool("has_next"),
            items = items
        )
    }

    fun detail(element: JsonElement): PengpaiNewsArticle {
        val item = element.dataObject("澎湃新闻文章正文暂时无法获取，请稍后重试。")
        val id = item.clean("id")
        val title = item.clean("title")
        // A detail without an id or title cannot be shown, so it fails with the same message as a
        // missing "data".
        if (id.isBlank() || title.isBlank()) {
            error("澎湃新闻文章正文暂时无法获取，请稍后重试。")
        }
        return PengpaiNewsArticle(
            id = id,
            title = title,
            pubTime = item.clean("pub_time"),
            source = item.clean("source").ifBlank { "澎湃新闻" },
            contentText = item.clean("content_text"),
            url = item.clean("url")
        )
    }

    private fun JsonElement.dataObject(fallbackMessage: String): JsonObject {
        if (!isJsonObject) {
            error("澎湃新闻接口返回异常，请确认服务器接口已上传并能正常运行。")
        }
        val root = asJsonObject
        // A response that omits "success" is accepted. A present value that is not a true boolean
        // or the string "true" is treated as failure.
        if (root.has("success") && !root.bool("success")) {
            val message = root.clean("message")
            error(chineseMessage(message, fallbackMessage))
        }
        // JSON null, arrays and primitives under "data" all produce fallbackMessage.
        return root.get("data")?.objectOrNull() ?: error(fallbackMessage)
    }

    // Turns a server error message into a user-facing Chinese message.
    private fun chineseMessage(message: String, fallback: String): String {
        val text = message.trim()
        val lower = text.lowercase(Locale.ROOT)
        return when {
            // Messages naming the service, a missing article or the API key pass through trimmed.
            // A blank or unrecognised message uses the caller's fallback, and HTML bodies are not
            // matched here.
            text.contains("澎湃新闻") || text.contains("文章不存在") || text.contains("接口密钥") -> text
            lower.contains("invalid api_key") -> "接口密钥无效。"
            else -> fallback
        }
    }

    /**
     * Any non-object row, including JSON null, becomes null here, so the list builders can drop
     * it.
     */
    private fun JsonElement.objectOrNull(): JsonObject? = runCatching { asJsonObject }.getOrNull()

    /**
     * Primitives are read as trimmed strings, so 7 gives "7". Missing keys, JSON null, arrays and
     * objects give "".
     */
    private fun JsonObject.clean(name: String): String =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()

    private fun JsonObject.int(name: String, fallback: Int): Int =
        clean(name).toIntOrNull() ?: fallback

    private fun JsonObject.bool(name: String): Boolean {
        val element = get(name)
        if (element == null || !element.isJsonPrimitive) return false
        // Only true, or a string that equals "true" in any letter case, gives true; numbers such
        // as 1 give false.
        return runCatching { element.asBoolean }.getOrDefault(false)
    }
}
