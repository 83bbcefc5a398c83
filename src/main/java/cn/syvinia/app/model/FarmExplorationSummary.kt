/*
 * Summarizes exploration state for one time slot and map, read by Gson from snake_case JSON keys.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Nested activeRun is nullable and must be null-checked; missing count keys such as atlas_total
 * leave the value at 0.
 */
data class FarmExplorationSummary(
    @SerializedName("time_slot_id") val timeSlotId: String = "",
    @SerializedName("map_id") val mapId: String = "",
    @SerializedName("map_name") val mapName: String = "",
    @SerializedName("free_available") val freeAvailable: Boolean = false,
    @SerializedName("free_slot_key") val freeSlotKey: String = "",
    @SerializedName("token_count") val tokenCount: Int = 0,
    @SerializedName("token_extra_available") val tokenExtraAvailable: Boolean = false,
    @SerializedName("active_run") val activeRun: FarmExploreRunSummary? = null,
    @SerializedName("atlas_discovered") val atlasDiscovered: Int = 0,
    @SerializedName("atlas_total") val atlasTotal: Int = 0,
    @SerializedName("history_count") val historyCount: Int = 0
)
