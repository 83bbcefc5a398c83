/*
 * Turns Gson JSON trees from the program API into page and detail models, accepting several
 * alternative key names for each field. listPage and detail read every field through the private
 * helpers below: the first present, non-null key wins, primitives are read as strings, and text is
 * stripped of HTML by Jsoup. The object keeps no state, so calls need no particular order.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ProgramDetail
import cn.syvinia.app.model.ProgramSummary
import cn.syvinia.app.model.VoiceBusProgramPage
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.jsoup.Jsoup

object VoiceBusProgramMapper {
    fun listPage(root: JsonElement): VoiceBusProgramPage {
        val container = root.asObjectOrNull()
        // The page number is read as text and parsed, so a missing or non-numeric value gives 1,
        // and a missing page size gives 20.
        val page = container?.stringValue("page")?.toIntOrNull() ?: 1
        val pageSize = container?.intValue("pagesize", "page_size", "size") ?: 20
        val total = container?.intValue("total", "count")
        // Only the first present key is checked, so if it holds a non-array value the list is
        // empty even when a later key holds an array.
        val programArray = container
            ?.firstExisting("programs", "list", "items", "rows")
            ?.takeIf { it.isJsonArray }
            ?.asJsonArray
        val programs = programArray
            ?.mapNotNull { it.asObjectOrNull() }
            ?.mapNotNull { item ->
                val id = item.stringValue("program_id", "id") ?: return@mapNotNull null
                ProgramSummary(
                    id = id,
                    title = item.stringValue("program_name", "title", "name").cleanText().ifBlank { "未命名节目" },
                    author = item.stringValue("username", "author", "nickname").cleanText(),
                    intro = item.stringValue("content", "intro", "description").cleanText(),
                )
            }
            .orEmpty()
        val explicitHasNext = container?.booleanValue("has_next", "hasNext", "next")
        // With page 2, pageSize 20 and total 45, hasNext is true because 40 < 45; on page 3, 60 >=
        // 45 gives false unless the flag is true.
        return VoiceBusProgramPage(
            page = page,
            pageSize = pageSize,
            total = total,
            programs = programs,
            // An explicit "true" wins; otherwise fall back to the total count.
            hasNext = explicitHasNext == true || (total != null && page * pageSize < total),
        )
    }

    fun detail(root: JsonElement): ProgramDetail {
        val container = root.asObjectOrNull() ?: JsonObject()
        // The program may be nested under "program"; if that key is missing or is not an object,
        // the top-level object is read directly.
        val item = container.firstExisting("program").asObjectOrNull() ?: container
        return ProgramDetail(
            id = item.stringValue("program_id", "id") ?: "",
            title = item.stringValue("program_name", "title", "name").cleanText().ifBlank { "节目详情" },
            author = item.stringValue("username", "author", "nickname").cleanText(),
            content = item.stringValue("content", "intro", "description").cleanText(),
            tags = names(item.firstExisting("tags", "tag"), "tag_name", "name"),
            album = names(item.firstExisting("albums", "album"), "album_name", "name"),
            playStatus = item.stringValue("status", "play_status").playStatus(),
            audioUrl = item.audioUrl(),
        )
    }

    private fun JsonObject.audioUrl(): String? {
        // Keys are tried in this order of priority, blank values are skipped, and the value is
        // returned trimmed.
        for (key in listOf("third_party_url", "file_path", "audio_url", "play_url", "url")) {
            val value = stringValue(key)?.trim()
            if (!value.isNullOrBlank()) return value
        }
        return null
    }

    /**
     * For an array, only object entries with a non-blank name are kept and they are joined with a
     * full-width comma; a single object or a primitive gives one name.
     */
    private fun names(element: JsonElement?, vararg fields: String): String {
        if (element == null) return ""
        return when {
            element.isJsonNull -> ""
            element.isJsonArray -> element.asJsonArray
                .mapNotNull { it.asObjectOrNull()?.stringValue(*fields).cleanText().takeIf(String::isNotBlank) }
                .joinToString("，")
            element.isJsonObject -> element.asJsonObject.stringValue(*fields).cleanText()
            else -> element.asStringOrNull().cleanText()
        }
    }

    /**
     * A status that trims to empty counts as unknown; unrecognised codes are returned as-is,
     * untrimmed.
     */
    private fun String?.playStatus(): String = when (this?.trim()) {
        "0" -> "正常"
        "1" -> "不可播放"
        null, "" -> "未知"
        else -> this.orEmpty()
    }

    /**
     * Jsoup parses the text as HTML, so tags are dropped, entities are decoded and whitespace is
     * collapsed.
     */
    private fun String?.cleanText(): String {
        if (isNullOrBlank()) return ""
        return Jsoup.parse(this).text().trim()
    }

    private fun JsonElement?.asObjectOrNull(): JsonObject? = this?.takeIf { it.isJsonObject }?.asJsonObject
    private fun JsonElement?.asStringOrNull(): String? = this?.takeIf { it.isJsonPrimitive }?.asString

    /**
     * A JSON null counts as absent, so the next key name is tried.
     */
    private fun JsonObject.firstExisting(vararg names: String): JsonElement? =
        names.firstNotNullOfOrNull { key -> get(key)?.takeIf { !it.isJsonNull } }

    private fun JsonObject.stringValue(vararg names: String): String? {
        val element = firstExisting(*names) ?: return null
        // An object or array value comes back as its JSON text, not as null.
        return if (element.isJsonPrimitive) element.asString else element.toString()
    }

    private fun JsonObject.intValue(vararg names: String): Int? = stringValue(*names)?.toIntOrNull()

    private fun JsonObject.booleanValue(vararg names: String): Boolean? {
        // Matching ignores case, so "True" gives true; any other value gives null, which listPage
        // treats as not true.
        return when (stringValue(*names)?.lowercase()) {
            "1", "true", "yes" -> true
            "0", "false", "no" -> false
            else -> null
        }
    }
}
