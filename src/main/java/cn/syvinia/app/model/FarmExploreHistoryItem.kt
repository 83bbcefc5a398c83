/*
 * Records one past exploration run as read from JSON, with snake_case keys mapped through
 * SerializedName.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * All fields have defaults, so absent strings read as empty and both timestamps as 0L, never null.
 */
data class FarmExploreHistoryItem(
    @SerializedName("run_id")
    val runId: String = "",
    @SerializedName("map_name")
    val mapName: String = "",
    @SerializedName("route_theme_name")
    val routeThemeName: String = "",
    @SerializedName("settlement_kind")
    val settlementKind: String = "",
    @SerializedName("result_text")
    val resultText: String = "",
    @SerializedName("started_at")
    val startedAt: Long = 0L,
    @SerializedName("finished_at")
    val finishedAt: Long = 0L
)
