/*
 * Holds one sports radio stream decoded by Gson from snake_case JSON, and exposes a single
 * resolved playback URL.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class SportsRadioPlay(
    val id: String = "",
    val title: String = "",
    @SerializedName("channel_name") val channelName: String = "",
    @SerializedName("play_url") private val primaryPlayUrl: String = "",
    @SerializedName("play_urls") val playUrls: List<String> = emptyList(),
    @SerializedName("is_live") val isLive: Boolean = false,
    val seekable: Boolean = false,
    @SerializedName("expires_at") val expiresAt: String = "",
) {
    /**
     * A blank play_url falls back to the first play_urls entry, and otherwise to empty.
     */
    val playUrl: String get() = primaryPlayUrl.ifBlank { playUrls.firstOrNull().orEmpty() }
}
