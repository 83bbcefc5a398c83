/*
 * Holds a song's playable URL and type, read from snake_case JSON via Gson.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FiveSingPlay(
    val id: String,
    @SerializedName("song_type")
    val songType: String,
    @SerializedName("play_url")
    val playUrl: String,
)
