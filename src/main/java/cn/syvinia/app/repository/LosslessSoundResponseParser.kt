/*
 * Turns JSON responses from a sound-effect API into search-page and detail models. Both public
 * entry points first pass through dataObject, which rejects roots that are not objects, raises the
 * response's failure message when success is false, and returns the nested data object. Fields are
 * then read through lenient extension helpers that fall back to an empty string, false, a default
 * number or an empty list instead of throwing. Titles are normalized by cleanTitle, and every
 * failure surfaces as an IllegalStateException from error().
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.LosslessSoundDetail
import cn.syvinia.app.model.LosslessSoundItem
import cn.syvinia.app.model.LosslessSoundSearchPage
import com.google.gson.JsonElement
import com.google.gson.JsonObject

internal object LosslessSoundResponseParser {
    fun search(element: JsonElement): LosslessSoundSearchPage {
        val data = dataObject(element)
        // A missing or non-array items field yields an empty list; entries that are not objects or
        // whose id is blank are dropped.
        val items = data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { value ->
            val obj = value.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
            val id = obj.string("id").ifBlank { return@mapNotNull null }
            LosslessSoundItem(
                id = id,
                title = cleanTitle(obj.string("title")).ifBlank { "未命名音效" },
                detailUrl = obj.string("detail_url"),
                duration = obj.string("duration"),
                source = obj.string("source")
            )
        }.orEmpty()
        // Absent or unparseable paging numbers become 1, and anything below 1 is raised to it, so
        // "0" or "-2" both give 1.
        return LosslessSoundSearchPage(
            page = data.int("page", 1).coerceAtLeast(1),
            totalPages = data.int("total_pages", 1).coerceAtLeast(1),
            hasPrevious = data.bool("has_previous"),
            hasNext = data.bool("has_next"),
            items = items
        )
    }

    fun detail(element: JsonElement): LosslessSoundDetail {
        val data = dataObject(element)
        val detail = LosslessSoundDetail(
            id = data.string("id"),
            title = cleanTitle(data.string("title")).ifBlank { "无损音效" },
            detailUrl = data.string("detail_url"),
            previewUrl = data.string("preview_url"),
            mp3Url = data.string("mp3_url"),
            wavUrl = data.string("wav_url"),
            downloadUrl = data.string("download_url"),
            duration = data.string("duration"),
            tags = data.stringList("tags"),
            source = data.string("source")
        )
        // The model's playbackUrls decides whether the detail is usable; an empty result raises an
        // error, so callers only receive details that report at least one URL.
        if (detail.playbackUrls.isEmpty()) error("未找到可播放的音效地址。")
        return detail
    }

    private fun dataObject(element: JsonElement): JsonObject {
        if (!element.isJsonObject) error("无损音效接口返回异常，请稍后重试。")
        val root = element.asJsonObject
        // The check runs only when success is present, so a response without it counts as
        // successful; a blank message, or one mentioning html or upstream, is replaced by fixed
        // generic text.
        if (root.has("success") && !root.bool("success")) {
            val message = root.string("message")
            error(
                if (
                    message.isBlank() ||
                    message.contains("html", ignoreCase = true) ||
                    message.contains("upstream", ignoreCase = true)
                ) {
                    "无损音效暂时不可用，请稍后重试。"
                } else {
                    message
                }
            )
        }
        return root.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: error("无损音效接口返回异常，请稍后重试。")
    }

    // Removes the trailing source-site suffix that upstream titles carry.
    private fun cleanTitle(title: String): String {
        // The three passes strip the suffix after a comma, after a dash or underscore, or bare at
        // the end, so "Rain, 站长素材" becomes "Rain".
        return title.trim()
            .replace(Regex("[，,]\\s*站长素材\\s*$"), "")
            .replace(Regex("\\s*[-_]\\s*站长素材\\s*$"), "")
            .replace(Regex("\\s*站长素材网?\\s*$"), "")
            .trim()
    }

    private fun JsonObject.string(name: String): String {
        // Objects, arrays and JSON null read as an empty string, while numbers come back in their
        // text form.
        return get(name)?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
    }

    private fun JsonObject.int(name: String, fallback: Int): Int {
        // Reading through string lets both 3 and "3" parse, while "3.5" falls back.
        return string(name).toIntOrNull() ?: fallback
    }

    private fun JsonObject.bool(name: String): Boolean {
        val value = get(name)?.takeIf { it.isJsonPrimitive } ?: return false
        // Conversion of non-boolean primitives follows Gson's asBoolean, and any exception reads
        // as false.
        return runCatching { value.asBoolean }.getOrDefault(false)
    }

    private fun JsonObject.stringList(name: String): List<String> {
        val value = get(name) ?: return emptyList()
        return when {
            value.isJsonArray -> value.asJsonArray.mapNotNull {
                it.takeIf { item -> item.isJsonPrimitive }?.asString?.trim()
                    ?.takeIf { item -> item.isNotBlank() }
            }

            // A single string is split on ASCII or full-width commas, so "rain, wind，storm" gives
            // three tags.
            value.isJsonPrimitive -> value.asString.split(',', '，')
                .map { it.trim() }
                .filter { it.isNotBlank() }

            else -> emptyList()
        }
    }
}
