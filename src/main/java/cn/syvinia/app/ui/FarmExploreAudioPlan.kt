/*
 * Immutable audio choice: background mode, scene track, effects and scene-restore flag.
 */
package cn.syvinia.app.ui

data class FarmExploreAudioPlan(
    val backgroundMode: FarmBackgroundMode,
    val sceneFile: String = "",
    val effectFiles: List<String> = emptyList(),
    val shouldRestoreScene: Boolean = false
)
