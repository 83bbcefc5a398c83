/*
 * Holds one radio station read by Gson from snake_case keys, carrying a single stream URL
 * alongside a list of stream URLs.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class RadioStation(
    @SerializedName("station_key")
    val stationKey: String = "",
    val name: String = "",
    val region: String = "",
    @SerializedName("stream_url")
    val streamUrl: String = "",
    @SerializedName("stream_urls")
    val streamUrls: List<String> = emptyList(),
    val homepage: String = "",
    @SerializedName("source_uuid")
    val sourceUuid: String = ""
)
