/*
 * Track details with snake_case keys for both URLs, and no field has a default.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class ItingwaDetail(
    val id: String,
    val title: String,
    val artist: String,
    @SerializedName("audio_url") val audioUrl: String,
    @SerializedName("referer_url") val refererUrl: String
)
