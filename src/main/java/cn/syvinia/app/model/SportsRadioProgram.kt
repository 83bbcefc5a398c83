/*
 * Holds one scheduled sports radio program decoded by Gson, and builds a spoken description of it
 * for accessibility.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class SportsRadioProgram(
    val id: String = "",
    @SerializedName("channel_id") val channelId: String = "",
    @SerializedName("channel_name") val channelName: String = "",
    val date: String = "",
    @SerializedName("start_time") val startTime: String = "",
    @SerializedName("end_time") val endTime: String = "",
    val title: String = "",
    val host: String = "",
    val type: String = "",
    val status: String = "",
    @SerializedName("can_play") val canPlay: Boolean = false,
) {
    val accessibilityLabel: String get() {
        // Three known status codes get fixed labels, and any other status passes through
        // unchanged.
        val statusLabel = when (status) {
            "live" -> "直播中"
            "replay" -> "回听"
            "upcoming" -> "未开始"
            else -> status
        }
        // Blank parts are dropped before joining with a full-width comma, so a blank title leaves
        // only the status, time range and channel.
        return listOf(statusLabel, "${startTime}至$endTime", title, channelName)
            .filter { it.isNotBlank() }
            .joinToString("，")
    }
}
