/*
 * Holds a snapshot of one trial battle as Gson decodes it. SerializedName maps snake_case JSON
 * keys to camelCase properties, while state, difficulty and skills match their own names. Because
 * every parameter has a default, Kotlin generates a no-argument constructor, so any key missing
 * from the JSON keeps the default shown here.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * The logs adapter is registered with nullSafe false, so a JSON null for logs reaches
 * FarmTextListJsonAdapter itself rather than Gson turning it into null.
 */
data class FarmTrialBattle(
    @SerializedName("battle_id") val battleId: String = "",
    val state: String = "",
    val difficulty: String = "",
    @SerializedName("difficulty_name") val difficultyName: String = "",
    @SerializedName("signature_id") val signatureId: String = "",
    @SerializedName("signature_name") val signatureName: String = "",
    @SerializedName("signature_text") val signatureText: String = "",
    @SerializedName("round_no") val roundNo: Int = 1,
    @SerializedName("max_rounds") val maxRounds: Int = 10,
    @SerializedName("player_hp") val playerHp: Int = 100,
    @SerializedName("player_max_hp") val playerMaxHp: Int = 100,
    @SerializedName("player_shield") val playerShield: Int = 0,
    @SerializedName("opponent_name") val opponentName: String = "",
    @SerializedName("opponent_hp") val opponentHp: Int = 100,
    @SerializedName("opponent_max_hp") val opponentMaxHp: Int = 100,
    @SerializedName("opponent_shield") val opponentShield: Int = 0,
    @SerializedName("result_text") val resultText: String = "",
    @SerializedName("reward_text") val rewardText: String = "",
    @SerializedName("strong_used") val strongUsed: Boolean = false,
    @SerializedName("turn_token") val turnToken: String = "",
    val skills: List<FarmTrialSkill> = emptyList(),
    @JsonAdapter(FarmTextListJsonAdapter::class, nullSafe = false) val logs: List<String> = emptyList(),
)
