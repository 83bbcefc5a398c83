/*
 * Converts sports radio responses into channels, a schedule and a play target by mapping the
 * payload straight onto model classes with one shared Gson instance. All three parsers go through
 * data, which requires an object root, fails on an explicit false success flag and returns any
 * non-null "data". channels drops entries it cannot use, while schedule and play throw
 * IllegalStateException with Chinese messages.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.SportsRadioChannel
import cn.syvinia.app.model.SportsRadioPlay
import cn.syvinia.app.model.SportsRadioSchedule

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

internal object SportsRadioResponseParser {
    private val gson = Gson()
    private const val INVALID_MESSAGE = "赛事直播接口返回异常，请稍后重试。"
    private const val UNAVAILABLE_MESSAGE = "赛事直播服务暂时无法获取，请稍后重试。"
    private const val PLAY_UNAVAILABLE_MESSAGE = "该节目暂不可播放。"

    fun channels(element: JsonElement): List<SportsRadioChannel> {
        val data = data(element)
        // The payload can be the array itself, or an object holding it under "items" or, failing
        // that, "channels". Any other shape yields an empty list.
        val array = when {
            data.isJsonArray -> data.asJsonArray
            data.isJsonObject -> data.asJsonObject.get("items")?.takeIf { it.isJsonArray }?.asJsonArray
                ?: data.asJsonObject.get("channels")?.takeIf { it.isJsonArray }?.asJsonArray
            else -> null
        } ?: JsonArray()
        // Each element is mapped on its own inside runCatching, so one malformed channel is
        // dropped instead of failing the rest. Channels with a blank id or name are then removed.
        return array
            .mapNotNull { runCatching { gson.fromJson(it, SportsRadioChannel::class.java) }.getOrNull() }
            .filter { it.id.isNotBlank() && it.name.isNotBlank() }
    }

    fun schedule(element: JsonElement): SportsRadioSchedule {
        val schedule = runCatching {
            gson.fromJson(data(element), SportsRadioSchedule::class.java)
        }.getOrNull() ?: throw IllegalStateException(INVALID_MESSAGE)
        // copy keeps every other field and filters out dates lacking a value or label, and items
        // lacking an id or accessibility label.
        return schedule.copy(
            availableDates = schedule.availableDates
                .filter { it.value.isNotBlank() && it.label.isNotBlank() },
            items = schedule.items.filter { it.id.isNotBlank() && it.accessibilityLabel.isNotBlank() }
        )
    }

    fun play(element: JsonElement): SportsRadioPlay {
        val play = runCatching {
            gson.fromJson(data(element), SportsRadioPlay::class.java)
        }.getOrNull() ?: throw IllegalStateException(PLAY_UNAVAILABLE_MESSAGE)
        if (play.playUrl.isBlank()) throw IllegalStateException(PLAY_UNAVAILABLE_MESSAGE)
        return play
    }

    private fun data(element: JsonElement): JsonElement {
        val root = element.takeIf { it.isJsonObject }?.asJsonObject ?: throw IllegalStateException(INVALID_MESSAGE)
        // bool returns null when "success" is absent or not a primitive, and those cases pass.
        // Only a present value that reads as false fails.
        if (root.bool("success") == false) throw IllegalStateException(UNAVAILABLE_MESSAGE)
        return root.get("data")?.takeIf { !it.isJsonNull } ?: throw IllegalStateException(INVALID_MESSAGE)
    }

    /**
     * The nullable result keeps an absent flag distinct from false, which the == false check above
     * depends on.
     */
    private fun JsonObject.bool(name: String): Boolean? =
        get(name)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asBoolean }.getOrNull() }
}
