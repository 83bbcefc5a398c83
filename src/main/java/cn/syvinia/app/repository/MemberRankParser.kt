/*
 * Turns a member ranking JSON response into a MemberRankResult. A bad envelope or an unknown rank
 * type makes parse throw IllegalStateException, while bad ranking entries are silently dropped.
 * Fields are read through private lenient accessors that return null on missing or wrongly typed
 * values, so all validation lives in parse.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.MemberRankItem
import cn.syvinia.app.model.MemberRankResult

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.math.BigDecimal

object MemberRankParser {
    fun parse(element: JsonElement): MemberRankResult {
        val root = if (element.isJsonObject) element.asJsonObject else throw IllegalStateException("member rank response invalid")
        // Only an explicit "success": false is treated as a failure; a missing flag is accepted.
        if (root.boolean("success") == false) throw IllegalStateException(root.string("message") ?: "rank unavailable")
        // The payload may sit under an object "data" or directly on the root; a missing or
        // non-object "data" falls back to the root.
        val data = root.objectValue("data") ?: root
        val type = data.string("type").orEmpty()
        if (type !in setOf("points", "gold", "diamond")) throw IllegalStateException("rank type invalid")
        // A missing or non-array "items" fails the whole parse, unlike single bad entries, which
        // are only skipped.
        val rawItems = data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray ?: throw IllegalStateException("member rank response invalid")
        // Filtering happens first and then only the first 10 surviving entries are kept, so
        // invalid entries never use up a slot.
        val items = rawItems.mapNotNull { value ->
            if (!value.isJsonObject) return@mapNotNull null
            val item = value.asJsonObject
            val rank = item.int("rank") ?: return@mapNotNull null
            val nickname = item.string("nickname").orEmpty()
            val score = item.decimal("value") ?: return@mapNotNull null
            val unit = item.string("unit").orEmpty()
            // An entry is dropped if it has a non-positive rank, a blank nickname or unit, or a
            // zero or negative value; for example, a value of "0.00" removes that entry.
            if (rank <= 0 || nickname.isBlank() || score <= BigDecimal.ZERO || unit.isBlank()) return@mapNotNull null
            MemberRankItem(rank, nickname, score, unit)
        }.take(10)
        // The limit defaults to 10 and is clamped to 1..10 (25 becomes 10, 0 becomes 1); it does
        // not further trim the items list.
        return MemberRankResult(
            type = type,
            title = data.string("title").orEmpty(),
            limit = (data.int("limit") ?: 10).coerceIn(1, 10),
            updatedAt = data.string("updated_at").orEmpty(),
            items = items,
        )
    }

    /**
     * A JSON null is not a primitive, so it yields null like a missing key, and runCatching turns
     * conversion errors into null.
     */
    private fun JsonObject.string(name: String): String? = runCatching { get(name)?.takeIf { it.isJsonPrimitive }?.asString?.trim() }.getOrNull()
    private fun JsonObject.int(name: String): Int? = runCatching { get(name)?.takeIf { it.isJsonPrimitive }?.asInt }.getOrNull()
    /**
     * Both numeric and numeric-string primitives convert; a non-numeric text gives null, which
     * drops the entry.
     */
    private fun JsonObject.decimal(name: String): BigDecimal? = runCatching { get(name)?.takeIf { it.isJsonPrimitive }?.asBigDecimal }.getOrNull()
    private fun JsonObject.boolean(name: String): Boolean? = runCatching { get(name)?.takeIf { it.isJsonPrimitive }?.asBoolean }.getOrNull()
    private fun JsonObject.objectValue(name: String) = get(name)?.takeIf { it.isJsonObject }?.asJsonObject
}
