/*
 * Holds one arena battle as Gson reads it from JSON, with snake_case keys mapped by
 * SerializedName: each side's hp, max hp and shield, the round counters, the latest event, a turn
 * token, flags and the skill list.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson keeps these values
 * for keys absent from the JSON; logs is read by FarmTextListJsonAdapter, and nullSafe = false
 * passes a JSON null to that adapter instead of Gson handling it.
 */
data class FarmArenaBattle(
    @SerializedName("battle_id") val battleId: String = "",
    val state: String = "",
    @SerializedName("round_no") val roundNo: Int = 1,
    @SerializedName("max_rounds") val maxRounds: Int = 10,
    @SerializedName("player_hp") val playerHp: Int = 100,
    @SerializedName("player_max_hp") val playerMaxHp: Int = 100,
    @SerializedName("player_shield") val playerShield: Int = 0,
    @SerializedName("opponent_name") val opponentName: String = "",
    @SerializedName("opponent_type") val opponentType: String = "",
    @SerializedName("opponent_type_name") val opponentTypeName: String = "",
    @SerializedName("opponent_hp") val opponentHp: Int = 100,
    @SerializedName("opponent_max_hp") val opponentMaxHp: Int = 100,
    @SerializedName("opponent_shield") val opponentShield: Int = 0,
    @SerializedName("player_status_text") val playerStatusText: String = "",
    @SerializedName("opponent_status_text") val opponentStatusText: String = "",
    @SerializedName("event_id") val eventId: String = "",
    @SerializedName("event_text") val eventText: String = "",
    @SerializedName("event_round") val eventRound: Int = 0,
    @SerializedName("event_count") val eventCount: Int = 0,
    @SerializedName("result_text") val resultText: String = "",
    @SerializedName("turn_token") val turnToken: String = "",
    @SerializedName("challenge_charged") val challengeCharged: Boolean = false,
    @SerializedName("strong_used") val strongUsed: Boolean = false,
    val skills: List<FarmArenaSkill> = emptyList(),
    @JsonAdapter(FarmTextListJsonAdapter::class, nullSafe = false) val logs: List<String> = emptyList()
)
