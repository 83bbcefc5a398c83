/*
 * Groups audio cue definitions under string keys alongside a version number.
 */
package cn.syvinia.app.model

data class FarmAudioCueCatalog(
    val version: Int = 0,
    val cues: Map<String, FarmAudioCueDefinition> = emptyMap(),
)
