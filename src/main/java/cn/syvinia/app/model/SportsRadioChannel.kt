/*
 * Describes a sports radio channel; its two availability flags are read from the live_available
 * and replay_available JSON keys.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class SportsRadioChannel(
    val id: String = "",
    val name: String = "",
    @SerializedName("live_available")
    val liveAvailable: Boolean = false,
    @SerializedName("replay_available")
    val replayAvailable: Boolean = false
)
