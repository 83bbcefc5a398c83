/*
 * Holds one TV channel as parsed by Gson; the annotated fields accept both snake_case and
 * camelCase keys.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
data class TvChannel(
    @SerializedName("channel_key", alternate = ["channelKey"])
    val channelKey: String = "",
    val name: String = "",
    val region: String = "",
    val homepage: String = "",
    @SerializedName("stream_url", alternate = ["streamUrl"])
    val streamUrl: String = "",
    @SerializedName("stream_urls", alternate = ["streamUrls"])
    val streamUrls: List<String> = emptyList()
)
