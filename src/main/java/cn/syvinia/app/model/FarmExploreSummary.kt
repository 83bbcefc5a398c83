/*
 * Gson model bundling exploration data: overall summary, tendency, theme and loadout choices,
 * current run, atlas and history.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * currentRun is nullable and stays null when current_run is absent; lists default empty and nested
 * objects to fresh instances.
 */
data class FarmExploreSummary(
    val summary: FarmExplorationSummary = FarmExplorationSummary(),
    @SerializedName("tendency_options") val tendencyOptions: List<FarmExploreTendency> = emptyList(),
    @SerializedName("selectable_themes") val selectableThemes: List<FarmExploreThemeOption> = emptyList(),
    @SerializedName("loadout_options") val loadoutOptions: FarmExploreLoadoutOptions = FarmExploreLoadoutOptions(),
    @SerializedName("current_run") val currentRun: FarmExploreRun? = null,
    val atlas: List<FarmExploreAtlasItem> = emptyList(),
    val history: List<FarmExploreHistoryItem> = emptyList(),
)
