/*
 * Finds an audio link for a forum post, either in free text or in a JSON object, and makes
 * relative links absolute against the site root. firstFromObject tries direct string fields, then
 * nested list fields, then text bodies, and returns the first hit. Text scanning and normalization
 * are handed to AudioUrlExtractor with the same root.
 */
package cn.syvinia.app.repository

import com.google.gson.JsonElement
import com.google.gson.JsonObject

object BaoyiAudioUrlExtractor {
    private const val SITE_ROOT = "http://bbs.abm365.cn/"

    fun extractFromText(vararg parts: String?): List<String> {
        return AudioUrlExtractor.extractMedia(parts, baseUrl = SITE_ROOT).map { it.url }
    }

    /**
     * The lookup order decides which link wins when several exist: a direct field beats a list
     * entry, which beats a link found in the body text.
     */
    fun firstFromObject(obj: JsonObject): String? {
        stringValue(obj, "audioUrl", "audio_url", "playUrl", "fileUrl", "file_url", "url")
            ?.takeIf { it.isNotBlank() }
            ?.let { return normalize(it) }

        listOf("audioList", "fileList", "mediaList").forEach { key ->
            obj.get(key)?.let { value ->
                firstUrlFromCollection(value)?.let { return normalize(it) }
            }
        }

        return extractFromText(
            stringValue(obj, "body"),
            stringValue(obj, "richBody"),
            stringValue(obj, "textBody"),
            stringValue(obj, "content"),
            stringValue(obj, "message")
        ).firstOrNull()
    }

    fun normalize(raw: String): String = AudioUrlExtractor.normalize(raw, SITE_ROOT)

    /**
     * Arrays are searched depth-first, and the first child that yields a link wins; primitives,
     * and arrays with no hit, give null.
     */
    private fun firstUrlFromCollection(element: JsonElement): String? {
        if (element.isJsonArray) {
            element.asJsonArray.forEach { child ->
                firstUrlFromCollection(child)?.let { return it }
            }
        }
        val objValue = element.takeIf { it.isJsonObject }?.asJsonObject
        if (objValue != null) {
            return stringValue(objValue, "url", "path", "fileUrl", "file_url", "audioUrl", "audio_url", "src")
        }
        return null
    }

    /**
     * Returns the value of the first listed key that is a non-blank JSON primitive, so a key
     * holding an object or array does not stop the search.
     */
    private fun stringValue(obj: JsonObject, vararg names: String): String? {
        names.forEach { name ->
            val value = obj.get(name)
            if (value != null && value.isJsonPrimitive && value.asString.isNotBlank()) {
                return value.asString
            }
        }
        return null
    }
}
