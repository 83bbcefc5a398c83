/*
 * Turns member points ranking responses of varying shapes into at most twenty rank items. unwrap
 * first rejects responses flagged as failed and descends into the first non-null payload key;
 * parse then accepts either a bare array or an object wrapping one under alternative keys. Helpers
 * look fields up by trying aliases in order, treat JSON null as absent and convert values
 * leniently. As a side effect, a points name on the unwrapped object is passed to PointTerm.update
 * before the items are read.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.MemberPointsRankItem
import cn.syvinia.app.ui.PointTerm
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Locale

internal object MemberPointsRankParser {
    fun parse(element: JsonElement): List<MemberPointsRankItem> {
        val root = unwrap(element)
        if (root.isJsonObject) {
            // This runs only when the payload is an object, and the value passed is an empty
            // string when neither key is present.
            PointTerm.update(stringValue(root.asJsonObject, "points_name", "pointsName"))
        }
        val rawItems = when {
            root.isJsonArray -> root.asJsonArray.toList()
            root.isJsonObject -> {
                val obj = root.asJsonObject
                val wrapped = firstExisting(obj, "items", "list", "rows", "data")
                wrapped?.takeIf { it.isJsonArray }?.asJsonArray?.toList().orEmpty()
            }

            else -> emptyList()
        }
        // The index counts the original list, skipped entries included, so the third raw entry
        // with no rank field gets rank 3; the limit of 20 applies after blank names are dropped.
        return rawItems.mapIndexedNotNull { index, item ->
            val obj = item.asObjectOrNull() ?: return@mapIndexedNotNull null
            val username = stringValue(obj, "member_name", "username", "name", "nickname", "memberName")
            if (username.isBlank()) return@mapIndexedNotNull null
            MemberPointsRankItem(
                rank = intValue(obj, "rank", "ranking", "no", "index") ?: (index + 1),
                memberName = username,
                points = stringValue(obj, "points", "point", "coins", "coin", "balance", "tongdian").ifBlank { "0" }
            )
        }.take(20)
    }

    private fun unwrap(element: JsonElement): JsonElement {
        val root = element.asObjectOrNull() ?: return element
        val success = root.booleanValueOrNull("success")
        val code = intValue(root, "code")
        // A missing code passes, but any code other than 1, such as 0, fails.
        if (success == false || code?.let { it != 1 } == true) {
            error(ChineseErrorMapper.toChinese(messageText(root)))
        }
        // data wins over the other keys; when none is present, the element itself is parsed.
        return firstExisting(root, "data", "result", "items", "list", "rows") ?: element
    }

    private fun JsonElement?.asObjectOrNull(): JsonObject? =
        this?.takeIf { it.isJsonObject }?.asJsonObject

    private fun firstExisting(obj: JsonObject, vararg names: String): JsonElement? =
        names.firstNotNullOfOrNull { name -> obj.get(name)?.takeIf { !it.isJsonNull } }

    private fun stringValue(obj: JsonObject, vararg names: String): String {
        val element = firstExisting(obj, *names)?.takeIf { it.isJsonPrimitive }
        return element?.let {
            runCatching {
                val primitive = it.asJsonPrimitive
                if (primitive.isNumber) primitive.asNumber.toString() else primitive.asString
            }.getOrDefault("")
        }.orEmpty().trim()
    }

    private fun intValue(obj: JsonObject, vararg names: String): Int? {
        val element = firstExisting(obj, *names)?.takeIf { it.isJsonPrimitive } ?: return null
        // When neither conversion succeeds, as for "abc", the result is null, so callers can
        // supply their own fallback.
        return runCatching { element.asInt }.getOrNull()
            ?: runCatching { element.asString.toInt() }.getOrNull()
    }

    private fun JsonObject.booleanValueOrNull(vararg names: String): Boolean? {
        val element = firstExisting(this, *names)?.takeIf { it.isJsonPrimitive } ?: return null
        return runCatching {
            val primitive = element.asJsonPrimitive
            when {
                primitive.isBoolean -> element.asBoolean
                // Nonzero numbers and the strings true, 1 or yes in any case read as true; other
                // strings read as false.
                primitive.isNumber -> element.asInt != 0
                else -> element.asString.lowercase(Locale.ROOT).let { it == "true" || it == "1" || it == "yes" }
            }
        }.getOrNull()
    }

    private fun messageText(obj: JsonObject): String? =
        firstExisting(obj, "message", "msg", "error")?.takeIf { it.isJsonPrimitive }?.asString
}
