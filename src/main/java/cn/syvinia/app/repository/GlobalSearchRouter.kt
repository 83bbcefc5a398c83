/*
 * Turns a global search hit into a typed route. route maps the hit's routeName to a destination,
 * and any name it doesn't list becomes EXTERNAL. It then fills in an id and, for radio or TV hits
 * only, builds a station or channel object. Every detail comes from the routeParams JSON, with the
 * item's own id, title and url as fallbacks. Each helper parses routeParams again, and the only
 * shared state is one Gson instance.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.GlobalSearchItem
import cn.syvinia.app.model.RadioStation
import cn.syvinia.app.model.TvChannel
import com.google.gson.Gson
import com.google.gson.JsonObject

object GlobalSearchRouter {
    private val gson = Gson()

    /**
     * The match is exact and case-sensitive, so an empty, unknown or differently cased routeName
     * routes to EXTERNAL.
     */
    fun route(item: GlobalSearchItem): GlobalSearchRoute {
        val destination = when (item.routeName) {
            "article-detail" -> GlobalSearchDestination.ARTICLE
            "job-detail" -> GlobalSearchDestination.JOB
            "resource" -> GlobalSearchDestination.RESOURCE
            "sina-news-detail" -> GlobalSearchDestination.SINA_NEWS
            "zol-news-detail" -> GlobalSearchDestination.ZOL_NEWS
            "pengpai-news-detail" -> GlobalSearchDestination.PENGPAI_NEWS
            "ithome-detail" -> GlobalSearchDestination.ITHOME
            "audio-detail" -> GlobalSearchDestination.AUDIO
            "voicebus-program" -> GlobalSearchDestination.VOICE_BUS
            "tv-channel" -> GlobalSearchDestination.TV
            "radioStation" -> GlobalSearchDestination.RADIO
            "zgmx-detail" -> GlobalSearchDestination.ZGMX
            "zhengdu-thread" -> GlobalSearchDestination.ZHENGDU
            "baoyi-thread" -> GlobalSearchDestination.BAOYI
            "aimang-thread" -> GlobalSearchDestination.AIMANG
            "tatans-thread" -> GlobalSearchDestination.TATANS
            "dmq-thread" -> GlobalSearchDestination.DMQ
            "aggregate-search-detail" -> GlobalSearchDestination.AGGREGATE
            "bilibili-video-detail" -> GlobalSearchDestination.BILIBILI_VIDEO
            "search-engine-web" -> GlobalSearchDestination.SEARCH_ENGINE_WEB
            "bing-image-detail" -> GlobalSearchDestination.BING_IMAGE
            else -> GlobalSearchDestination.EXTERNAL
        }
        // radioStation and tvChannel are filled only for their own destination, so every other
        // route carries nulls in both.
        return GlobalSearchRoute(
            destination = destination,
            id = routeId(item, destination),
            title = item.title,
            url = item.url,
            sourceDomain = item.sourceDomain,
            content = item.content,
            radioStation = if (destination == GlobalSearchDestination.RADIO) radioStation(item) else null,
            tvChannel = if (destination == GlobalSearchDestination.TV) tvChannel(item) else null
        )
    }

    /**
     * A blank parameter counts as missing: for a video hit with routeParams {"bvid":" "},
     * stringAny returns "" and the id falls back to item.id.
     */
    private fun routeId(item: GlobalSearchItem, destination: GlobalSearchDestination): String {
        val params = params(item.routeParams)
        return when (destination) {
            GlobalSearchDestination.RADIO -> stringAny(params, "stationKey", "station_key").ifBlank { item.id }
            GlobalSearchDestination.TV -> stringAny(params, "channelKey", "channel_key").ifBlank { item.id }
            // Image ids fall back twice: the "id" parameter, then item.downloadId, then item.id.
            GlobalSearchDestination.BING_IMAGE -> stringAny(params, "id").ifBlank { item.downloadId.ifBlank { item.id } }
            GlobalSearchDestination.BILIBILI_VIDEO -> stringAny(params, "bvid").ifBlank { item.id }
            else -> stringAny(params, "id", "item_id", "tid", "pid").ifBlank { item.id }
        }
    }

    /**
     * Key, name and stream URL fall back to the item's id, title and url, while region and
     * homepage may stay empty.
     */
    private fun radioStation(item: GlobalSearchItem): RadioStation {
        val params = params(item.routeParams)
        return RadioStation(
            stringAny(params, "stationKey", "station_key").ifBlank { item.id },
            stringAny(params, "name").ifBlank { item.title },
            stringAny(params, "region", "subtitle"),
            stringAny(params, "streamUrl", "stream_url").ifBlank { item.url },
            stringList(params, "streamUrls", "stream_urls"),
            stringAny(params, "homepage")
        )
    }

    /**
     * Arguments are positional, and here homepage comes before the stream URL, unlike in
     * radioStation, so the order must match each constructor.
     */
    private fun tvChannel(item: GlobalSearchItem): TvChannel {
        val params = params(item.routeParams)
        return TvChannel(
            stringAny(params, "channelKey", "channel_key").ifBlank { item.id },
            stringAny(params, "name").ifBlank { item.title },
            stringAny(params, "region", "subtitle"),
            stringAny(params, "homepage"),
            stringAny(params, "streamUrl", "stream_url").ifBlank { item.url },
            stringList(params, "streamUrls", "stream_urls")
        )
    }

    private fun params(value: String): JsonObject {
        // Text that doesn't start with "{" after trimming, such as a blank string or a JSON array,
        // gives an empty object without any parsing.
        val text = value.trim().takeIf { it.startsWith("{") } ?: return JsonObject()
        // Malformed JSON and a null parse result both give an empty object, so callers never see a
        // parse error.
        return runCatching { gson.fromJson(text, JsonObject::class.java) }.getOrNull() ?: JsonObject()
    }

    private fun stringAny(json: JsonObject, vararg names: String): String {
        names.forEach { name ->
            val element = json.get(name)?.takeIf { !it.isJsonNull } ?: return@forEach
            // Objects and arrays are skipped, while numbers and booleans give their text, so
            // {"tid":42} yields "42".
            if (element.isJsonPrimitive) {
                val value = runCatching { element.asString }.getOrNull().orEmpty()
                if (value.isNotBlank()) return value
            }
        }
        return ""
    }

    private fun stringList(json: JsonObject, vararg names: String): List<String> {
        // Unlike stringAny, this takes the first key that is present and non-null, even if its
        // list turns out empty, and later keys are not consulted.
        val element = names.firstNotNullOfOrNull { json.get(it)?.takeIf { item -> !item.isJsonNull } } ?: return emptyList()
        return when {
            element.isJsonArray -> element.asJsonArray.mapNotNull { item ->
                item.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asString }.getOrNull() }?.takeIf { it.isNotBlank() }
            }
            // A single string is split on newlines and commas, so "a, b\n" yields ["a", "b"].
            element.isJsonPrimitive -> element.asString.split("\n", ",").map { it.trim() }.filter { it.isNotBlank() }
            else -> emptyList()
        }
    }
}
