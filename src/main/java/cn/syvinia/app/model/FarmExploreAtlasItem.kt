/*
 * Holds one atlas entry as Gson reads it, mapping snake_case JSON keys onto camelCase properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a missing key leaves an empty string, false or 0.
 */
data class FarmExploreAtlasItem(
    val id: String = "",
    val name: String = "",
    @SerializedName("map_id")
    val mapId: String = "",
    val discovered: Boolean = false,
    @SerializedName("discovered_at")
    val discoveredAt: Long = 0L,
    val summary: String = "",
)
