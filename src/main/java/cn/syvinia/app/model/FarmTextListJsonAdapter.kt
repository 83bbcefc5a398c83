/*
 * Turns loosely shaped JSON into trimmed, non-blank strings for Gson. A primitive gives at most
 * one entry, and an array is read item by item with nested arrays skipped. Any other element is
 * read as one object, whose text is the first usable value among fixed keys.
 */
package cn.syvinia.app.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads a list of texts from a single string, a single object, or an array
 * mixing strings and objects. Blank entries are dropped.
 */
class FarmTextListJsonAdapter : JsonDeserializer<List<String>> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?,
    ): List<String> {
        // A missing or JSON null value gives an empty list rather than null.
        if (json == null || json.isJsonNull) return emptyList()
        return when {
            json.isJsonPrimitive -> listOfNotNull(textFromPrimitive(json))
            json.isJsonArray -> json.asJsonArray.mapNotNull { item ->
                when {
                    item == null || item.isJsonNull -> null
                    item.isJsonPrimitive -> textFromPrimitive(item)
                    item.isJsonObject -> textFromObject(item)
                    else -> null
                }
            }
            else -> listOfNotNull(textFromObject(json))
        }
    }

    private fun textFromPrimitive(element: JsonElement): String? =
        element.asString.trim().takeIf { it.isNotEmpty() }

    private fun textFromObject(element: JsonElement): String? {
        val obj = element.asJsonObject
        // Keys are tried in this order, so {"title":"A","text":"B"} yields "B"; an object, array
        // or blank value falls through to the next key.
        return listOf("text", "title", "message", "content", "result_text")
            .firstNotNullOfOrNull { key ->
                obj.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.takeIf { it.isNotEmpty() }
            }
    }
}
