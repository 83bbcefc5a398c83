/*
 * Gson reads the JSON key station_count into stationCount, while the other keys match the property
 * names directly.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class RadioReplayCategory(
    val id: String = "",
    val name: String = "",
    val source: String = "",
    @SerializedName("station_count") val stationCount: Int = 0
)
