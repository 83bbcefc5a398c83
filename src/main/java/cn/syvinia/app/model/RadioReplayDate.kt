/*
 * Gson fills displayDate from the display_date key, while date and sequence use matching names.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class RadioReplayDate(
    val date: String = "",
    @SerializedName("display_date") val displayDate: String = "",
    val sequence: Int = 0
)
