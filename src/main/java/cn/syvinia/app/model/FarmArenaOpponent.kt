/*
 * Holds one arena opponent as decoded from JSON by Gson: its identity and score, its defense
 * setup, its type and its difficulty. Snake_case keys map through @SerializedName, and the other
 * fields match by name.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor that Gson can use, and keys
 * absent from the JSON leave an empty string or zero.
 */
data class FarmArenaOpponent(
    val id: String = "",
    val name: String = "",
    @SerializedName("game_id") val gameId: String = "",
    val score: Int = 0,
    val title: String = "",
    @SerializedName("defense_aroma_id") val defenseAromaId: Int = 0,
    @SerializedName("defense_aroma_name") val defenseAromaName: String = "",
    @SerializedName("defense_power") val defensePower: Int = 0,
    @SerializedName("defense_strategy") val defenseStrategy: String = "",
    @SerializedName("defense_strategy_name") val defenseStrategyName: String = "",
    @SerializedName("opponent_type") val opponentType: String = "",
    @SerializedName("opponent_type_name") val opponentTypeName: String = "",
    @SerializedName("difficulty_key") val difficultyKey: String = "",
    val difficulty: String = "",
    @SerializedName("effect_text") val effectText: String = ""
)
