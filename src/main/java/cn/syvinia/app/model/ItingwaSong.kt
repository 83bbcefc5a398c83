/*
 * Song record for Gson parsing; detailUrl comes from the JSON key detail_url and defaults to
 * empty.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class ItingwaSong(
    val id: String,
    val title: String,
    val artist: String,
    @SerializedName("detail_url") val detailUrl: String = ""
) {
    val accessibilityLabel: String get() = "$title，$artist"
}
