/*
 * Describes a timed window tied to a map, which Gson parses from JSON.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so missing keys give empty strings or zero. startsAt and endsAt are
 * Long, but remainingSeconds is Int.
 */
data class FarmRealmTimeSlot(
    val id: String = "",
    val name: String = "",
    @SerializedName("map_id") val mapId: String = "",
    @SerializedName("map_name") val mapName: String = "",
    @SerializedName("starts_at") val startsAt: Long = 0,
    @SerializedName("ends_at") val endsAt: Long = 0,
    @SerializedName("remaining_seconds") val remainingSeconds: Int = 0,
    @SerializedName("bonus_text") val bonusText: String = "",
    @SerializedName("risk_text") val riskText: String = "",
)
