/*
 * Holds one exploration run's summary as parsed by Gson, with SerializedName mapping snake_case
 * keys to camelCase properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * All-default parameters let missing JSON keys stay empty or zero.
 */
data class FarmExploreRunSummary(
    @SerializedName("run_id") val runId: String = "",
    val state: String = "",
    @SerializedName("map_id") val mapId: String = "",
    @SerializedName("map_name") val mapName: String = "",
    @SerializedName("route_theme_id") val routeThemeId: String = "",
    @SerializedName("route_theme_name") val routeThemeName: String = "",
    @SerializedName("remaining_seconds") val remainingSeconds: Int = 0,
)
