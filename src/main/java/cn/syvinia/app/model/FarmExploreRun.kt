/*
 * Holds one exploration run's state as read from JSON by Gson, with snake_case keys mapped through
 * @SerializedName and the other keys matched by property name. It carries the run's identity and
 * timing, its map, weather, route theme and tendency, the player's hp, shield and action points,
 * loot lists, and nested loadout, node and battle objects.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor; Gson can build the
 * object through it, and keys missing from the JSON keep these defaults. Only battle is nullable,
 * and it stays null when its key is absent.
 */
data class FarmExploreRun(
    @SerializedName("run_id") val runId: String = "",
    val state: String = "",
    @SerializedName("rule_version") val ruleVersion: Int = 0,
    @SerializedName("time_slot_id") val timeSlotId: String = "",
    @SerializedName("map_id") val mapId: String = "",
    @SerializedName("map_name") val mapName: String = "",
    @SerializedName("weather_id") val weatherId: String = "",
    @SerializedName("weather_name") val weatherName: String = "",
    @SerializedName("route_theme_id") val routeThemeId: String = "",
    @SerializedName("route_theme_name") val routeThemeName: String = "",
    @SerializedName("tendency_id") val tendencyId: String = "",
    @SerializedName("tendency_name") val tendencyName: String = "",
    @SerializedName("started_at") val startedAt: Long = 0,
    @SerializedName("expires_at") val expiresAt: Long = 0,
    @SerializedName("remaining_seconds") val remainingSeconds: Int = 0,
    @SerializedName("step_no") val stepNo: Int = 0,
    @SerializedName("node_token") val nodeToken: String = "",
    val hp: Int = 0,
    @SerializedName("hp_max") val hpMax: Int = 0,
    @SerializedName("player_shield") val playerShield: Int = 0,
    @SerializedName("action_points") val actionPoints: Int = 0,
    @SerializedName("action_points_max") val actionPointsMax: Int = 0,
    @SerializedName("protected_slots") val protectedSlots: Int = 0,
    @SerializedName("protected_loot") val protectedLoot: List<String> = emptyList(),
    val loot: List<String> = emptyList(),
    @SerializedName("temporary_effects") val temporaryEffects: List<String> = emptyList(),
    @SerializedName("route_history") val routeHistory: List<String> = emptyList(),
    val loadout: FarmExploreLoadout = FarmExploreLoadout(),
    val node: FarmExploreNode = FarmExploreNode(),
    val battle: FarmExploreBattle? = null,
    @SerializedName("recent_result") val recentResult: String = ""
)
