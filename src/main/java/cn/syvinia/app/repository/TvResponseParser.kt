/*
 * Turns channel API responses into region lists, channel pages and single channels. Each public
 * method first passes the body through unwrap, which checks the success envelope and returns its
 * data. Each then maps that data with Gson and keeps only channels that
 * TvCachePolicy.validDistinct accepts.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.TvChannel
import cn.syvinia.app.model.TvChannelsResult
import cn.syvinia.app.model.TvRegion

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

internal object TvResponseParser {
    private val gson = Gson()

    fun regions(element: JsonElement): List<TvRegion> {
        val data = unwrap(element)
        if (!data.isJsonObject) return emptyList()
        val items = data.asJsonObject.get("items") ?: return emptyList()
        if (!items.isJsonArray) return emptyList()
        return items.asJsonArray
            .mapNotNull { runCatching { gson.fromJson(it, TvRegion::class.java) }.getOrNull() }
            .filter { it.name.isNotBlank() }
    }

    fun channels(element: JsonElement, region: String): TvChannelsResult {
        // Envelope errors from unwrap propagate from here. Only a data payload that Gson cannot
        // map falls back to an empty result for the requested region.
        val raw = unwrap(element)
        val result = runCatching { gson.fromJson(raw, TvChannelsResult::class.java) }.getOrNull()
            ?: TvChannelsResult(region = region)
        val valid = TvCachePolicy.validDistinct(result.items)
        // count is recomputed from the filtered items, so it matches the list actually returned.
        return result.copy(
            region = result.region.ifBlank { region },
            count = valid.size,
            items = valid
        )
    }

    fun channel(element: JsonElement): TvChannel? {
        // Unlike channels, envelope errors are caught here too and yield null.
        return runCatching { gson.fromJson(unwrap(element), TvChannel::class.java) }
            .getOrNull()
            ?.takeIf { TvCachePolicy.validDistinct(listOf(it)).isNotEmpty() }
    }

    // Returns the "data" payload, failing when the body is malformed or reports success = false.
    private fun unwrap(element: JsonElement): JsonElement {
        if (!element.isJsonObject) {
            throw IllegalStateException("电视台接口返回异常，请稍后重试。")
        }
        val body = element.asJsonObject
        if (booleanField(body, "success") == false) {
            throw IllegalStateException("电视台接口返回异常，请稍后重试。")
        }
        return body.get("data")?.takeUnless { it.isJsonNull }
            ?: throw IllegalStateException("电视台接口返回异常，请稍后重试。")
    }

    private fun booleanField(json: JsonObject, name: String): Boolean? {
        val value = json.get(name) ?: return null
        if (!value.isJsonPrimitive) return null
        return runCatching { value.asBoolean }.getOrNull()
    }
}
