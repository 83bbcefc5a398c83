/*
 * Holds a replay program read by Gson from snake_case keys and derives a text label from its title
 * and times.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class RadioReplayProgram(
    val id: String = "",
    val title: String = "",
    @SerializedName("start_time")
    val startTime: String = "",
    @SerializedName("end_time")
    val endTime: String = "",
    @SerializedName("play_id")
    val playId: String = ""
) {
    val accessibilityLabel: String
        get() = buildString {
            append(title.ifBlank { "未命名节目" })
            // A time range is appended only when both times are non-blank; an end time on its own
            // is left out of the label.
            if (startTime.isNotBlank() && endTime.isNotBlank()) {
                append("，播出时间")
                append(startTime)
                append("至")
                append(endTime)
            } else if (startTime.isNotBlank()) {
                append("，播出时间")
                append(startTime)
            }
        }
}
