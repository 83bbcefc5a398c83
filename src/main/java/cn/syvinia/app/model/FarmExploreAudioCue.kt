/*
 * Carries the scene, event and battle-event identifiers of one cue, read by Gson from snake_case
 * JSON keys.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * A missing key leaves its id as an empty string and shouldRestoreScene false.
 */
data class FarmExploreAudioCue(
    @SerializedName("scene_id")
    val sceneId: String = "",
    @SerializedName("event_id")
    val eventId: String = "",
    @SerializedName("battle_event_id")
    val battleEventId: String = "",
    @SerializedName("event_key")
    val eventKey: String = "",
    @SerializedName("should_restore_scene")
    val shouldRestoreScene: Boolean = false,
)
