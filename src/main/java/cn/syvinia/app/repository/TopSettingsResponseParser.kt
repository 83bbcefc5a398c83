/*
 * Turns a settings JSON response into a TopSettings value, falling back to defaults instead of
 * failing on odd shapes. parse first unwraps an optional envelope: an object whose success flag
 * reads as false raises an IllegalStateException carrying the message mapped through
 * ChineseErrorMapper.toChinese, and otherwise the first non-null data, result or settings member
 * becomes the payload. Integer fields accept JSON numbers or numeric strings.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.TopSettings

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.util.Locale

object TopSettingsResponseParser {

    fun parse(element: JsonElement): TopSettings {
        // A response whose payload is not a JSON object yields TopSettings.DEFAULT without reading
        // any key.
        val data = unwrap(element).asObjectOrNull() ?: return TopSettings.DEFAULT
        // Point costs must be positive, so 0, a negative or an unreadable value becomes 5.
        // top_days and top_hours keep any parsed integer, including 0 or negatives, and fall back
        // to 1 and 0 only when absent or unreadable.
        return TopSettings(
            jobTopPoints = data.intValue("job_top_points")?.takeIf { it > 0 } ?: 5,
            resourceTopPoints = data.intValue("resource_top_points")?.takeIf { it > 0 } ?: 5,
            topDays = data.intValue("top_days") ?: 1,
            topHours = data.intValue("top_hours") ?: 0
        )
    }

    private fun unwrap(element: JsonElement): JsonElement {
        val obj = element.asObjectOrNull() ?: return element
        // Only a flag that reads as false aborts, so a missing or unreadable success value lets
        // parsing continue.
        if (obj.booleanValueOrNull("success") == false) {
            throw IllegalStateException(ChineseErrorMapper.toChinese(obj.messageText()))
        }
        // If no wrapper key holds a non-null value, the object itself is treated as the payload.
        return obj.firstExisting("data", "result", "settings") ?: element
    }

    private fun JsonElement?.asObjectOrNull(): JsonObject? {
        return if (this != null && isJsonObject) asJsonObject else null
    }

    private fun JsonObject.firstExisting(vararg names: String): JsonElement? {
        for (name in names) {
            val value = get(name)
            if (value != null && !value.isJsonNull) return value
        }
        return null
    }

    private fun JsonObject.intValue(vararg names: String): Int? {
        val value = firstExisting(*names) ?: return null
        if (!value.isJsonPrimitive) return null
        // The second attempt covers values the first cannot convert. A JSON number 7 and a string
        // "7" both give 7, while "abc" or true gives null.
        return runCatching { value.asInt }.getOrNull()
            ?: runCatching { value.asString.toInt() }.getOrNull()
    }

    private fun JsonObject.booleanValueOrNull(vararg names: String): Boolean? {
        val value = firstExisting(*names)?.takeIf { it.isJsonPrimitive } ?: return null
        return runCatching {
            when {
                value.asJsonPrimitive.isBoolean -> value.asBoolean
                // Any nonzero number counts as true. Strings are compared case-insensitively
                // against true, 1 and yes, so "YES" is true and "no" is false.
                value.asJsonPrimitive.isNumber -> value.asInt != 0
                else -> value.asString.lowercase(Locale.ROOT).let { it == "true" || it == "1" || it == "yes" }
            }
        }.getOrNull()
    }

    private fun JsonObject.messageText(): String? {
        return firstExisting("message", "msg", "error")
            ?.takeIf { it.isJsonPrimitive }
            ?.asString
    }
}
