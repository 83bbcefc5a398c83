/*
 * Describes one audio cue by its file, kind, loop flag and local key.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key local_key maps to localKey.
 */
data class FarmAudioCueDefinition(
    val file: String = "",
    val kind: String = "",
    val loop: Boolean = false,
    @SerializedName("local_key") val localKey: String = "",
)
