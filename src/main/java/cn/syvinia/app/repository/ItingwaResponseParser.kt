/*
 * Parses responses from the music service into a search results page and a playable track. It
 * follows the same flow as the article parser: dataObject validates the envelope and returns the
 * data object, and the string, int and bool helpers read fields without throwing on missing or
 * mistyped values. Unlike that parser, server failure messages pass through unless blank or
 * hinting at markup or upstream errors.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ItingwaDetail
import cn.syvinia.app.model.ItingwaSearchPage
import cn.syvinia.app.model.ItingwaSong
import com.google.gson.JsonElement
import com.google.gson.JsonObject

internal object ItingwaResponseParser {
    fun search(element: JsonElement): ItingwaSearchPage {
        val data = dataObject(element)
        // Only a blank id drops an entry. A blank title or artist gets placeholder text, so the
        // list can still show the song.
        val items = data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { item ->
            if (!item.isJsonObject) return@mapNotNull null
            val json = item.asJsonObject ?: return@mapNotNull null
            val id = json.string("id")
            if (id.isBlank()) return@mapNotNull null
            ItingwaSong(
                id = id,
                title = json.string("title").ifBlank { "未命名歌曲" },
                artist = json.string("artist").ifBlank { "未知作者" },
                detailUrl = json.string("detail_url"),
            )
        }.orEmpty()
        // Page and totalPages are each forced to at least 1. Page is not checked against
        // totalPages.
        return ItingwaSearchPage(
            page = data.int("page", 1).coerceAtLeast(1),
            totalPages = data.int("total_pages", 1).coerceAtLeast(1),
            hasPrevious = data.bool("has_previous"),
            hasNext = data.bool("has_next"),
            items = items,
        )
    }

    fun detail(element: JsonElement): ItingwaDetail {
        val data = dataObject(element)
        val audioUrl = data.string("audio_url")
        val referer = data.string("referer_url")
        // Both the audio URL and the referer are required for playback. The id may still come back
        // blank.
        if (audioUrl.isBlank() || referer.isBlank()) {
            throw IllegalStateException("歌曲暂时无法播放，请稍后重试。")
        }
        return ItingwaDetail(
            id = data.string("id"),
            title = data.string("title").ifBlank { "听听音乐" },
            artist = data.string("artist").ifBlank { "未知作者" },
            audioUrl = audioUrl,
            refererUrl = referer,
        )
    }

    private fun dataObject(element: JsonElement): JsonObject {
        if (!element.isJsonObject) {
            throw IllegalStateException("听听音乐接口返回异常，请稍后重试。")
        }
        val root = element.asJsonObject
        if (root.has("success") && !root.bool("success")) {
            val message = root.string("message")
            // Example: "upstream timeout" or "<html>..." becomes the generic unavailable message,
            // while "no results" is shown as is.
            val safeMessage = if (message.isBlank() || message.contains("html", ignoreCase = true) ||
                message.contains("upstream", ignoreCase = true)
            ) "听听音乐暂时不可用，请稍后重试。" else message
            throw IllegalStateException(safeMessage)
        }
        return root.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: throw IllegalStateException("听听音乐接口返回异常，请稍后重试。")
    }

    private fun JsonObject.string(name: String): String {
        val element = get(name) ?: return ""
        return if (!element.isJsonPrimitive) "" else element.asString?.trim().orEmpty()
    }

    private fun JsonObject.int(name: String, fallback: Int): Int = string(name).toIntOrNull() ?: fallback

    private fun JsonObject.bool(name: String): Boolean {
        val element = get(name) ?: return false
        return element.isJsonPrimitive && runCatching { element.asBoolean }.getOrDefault(false)
    }
}
