/*
 * Wraps one exploration response: the status text, the server time, the nested exploration summary
 * and the audio cue.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * The summary and the cue default to fresh empty instances, not null.
 */
data class FarmExploreEnvelope(
    @SerializedName("status_text")
    val statusText: String = "",
    @SerializedName("server_now")
    val serverNow: Long = 0L,
    val exploration: FarmExploreSummary = FarmExploreSummary(),
    val audio: FarmExploreAudioCue = FarmExploreAudioCue()
)
