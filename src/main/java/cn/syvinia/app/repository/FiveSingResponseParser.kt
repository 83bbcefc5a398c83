/*
 * Parses search and play responses for 5sing music. Both go through dataObject, which throws
 * IllegalStateException with user-facing text when the envelope fails. search builds a paged list
 * of songs, and play gives a single playable URL. Field reads trim strings and accept both
 * snake_case and camelCase keys for some fields.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.FiveSingPlay
import cn.syvinia.app.model.FiveSingSearchPage
import cn.syvinia.app.model.FiveSingSong
import com.google.gson.JsonElement
import com.google.gson.JsonObject

object FiveSingResponseParser {
    fun search(element: JsonElement): FiveSingSearchPage {
        val data = element.dataObject()
        return FiveSingSearchPage(
            page = data.int("page", 1).coerceAtLeast(1),
            totalPages = data.int("total_pages", 1).coerceAtLeast(1),
            hasPrevious = data.bool("has_previous"),
            hasNext = data.bool("has_next"),
            items = data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray
                ?.mapNotNull { value ->
                    val objectValue = value.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
                    val id = objectValue.string("id")
                    if (id.isBlank()) return@mapNotNull null
                    FiveSingSong(
                        id = id,
                        title = objectValue.string("title").ifBlank { "未命名歌曲" },
                        artist = objectValue.string("artist").ifBlank { "未知作者" },
                        songType = objectValue.string("song_type").ifBlank { objectValue.string("songType").ifBlank { "bz" } },
                        typeName = objectValue.string("type_name").ifBlank { objectValue.string("typeName") },
                        playCount = objectValue.long("play_count", 0L),
                        detailUrl = objectValue.string("detail_url")
                    )
                }.orEmpty()
        )
    }

    fun play(element: JsonElement): FiveSingPlay {
        val data = element.dataObject()
        // play_url is tried first, then playUrl.
        val playUrl = data.string("play_url").ifBlank { data.string("playUrl") }
        // A missing URL fails here, so callers never receive a FiveSingPlay without a URL.
        if (playUrl.isBlank()) throw IllegalStateException("5sing音乐播放地址暂时无法获取。")
        return FiveSingPlay(
            id = data.string("id"),
            songType = data.string("song_type").ifBlank { data.string("songType").ifBlank { "bz" } },
            playUrl = playUrl
        )
    }

    private fun JsonElement.dataObject(): JsonObject {
        if (!isJsonObject) throw IllegalStateException("5sing音乐接口返回异常，请稍后重试。")
        val root = asJsonObject
        // Only a success field that is present and not true fails. An absent success field passes.
        if (root.has("success") && !root.bool("success")) {
            val message = root.string("message")
            throw IllegalStateException(
                if (message.isBlank() || message.contains("html", true) || message.contains("upstream", true)) {
                    "5sing音乐暂时不可用，请稍后重试。"
                } else {
                    message
                }
            )
        }
        return root.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: throw IllegalStateException("5sing音乐接口返回异常，请稍后重试。")
    }

    /**
     * Null and non-primitive values read as empty. Numbers come back as their string form.
     */
    private fun JsonObject.string(name: String): String = get(name)?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
    private fun JsonObject.int(name: String, fallback: Int): Int = string(name).toIntOrNull() ?: fallback
    private fun JsonObject.long(name: String, fallback: Long): Long = string(name).toLongOrNull() ?: fallback
    private fun JsonObject.bool(name: String): Boolean =
        get(name)?.takeIf { it.isJsonPrimitive }?.let { value -> runCatching { value.asBoolean }.getOrDefault(false) } ?: false
}
