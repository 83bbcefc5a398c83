/*
 * Serializes a channel's six route fields to a JSON string and reads that string back with Gson.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.TvChannel

import com.google.gson.Gson

internal object TvRouteParamsCodec {
    private val gson = Gson()

    fun encode(channel: TvChannel): String {
        // linkedMapOf keeps the keys in this order in the output.
        return gson.toJson(
            linkedMapOf(
                "channelKey" to channel.channelKey,
                "name" to channel.name,
                "region" to channel.region,
                "homepage" to channel.homepage,
                "streamUrl" to channel.streamUrl,
                "streamUrls" to channel.streamUrls
            )
        )
    }

    fun decode(value: String?): TvChannel {
        // A null, empty or unparsable value yields a default TvChannel instead of throwing.
        return runCatching<TvChannel?> { gson.fromJson(value.orEmpty(), TvChannel::class.java) }
            .getOrNull() ?: TvChannel()
    }
}
