/*
 * Holds one battle snapshot as Gson reads it from snake_case keys: enemy and player state, the
 * turn token, nested skill and reward-option lists, and log and result text.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so a missing key leaves counts at 0, strings empty and lists
 * empty. enemyHp and enemyHpMax are separate fields, and nothing here keeps one within the other.
 */
data class FarmExploreBattle(
    val state: String = "",
    @SerializedName("round_no")
    val roundNo: Int = 0,
    @SerializedName("enemy_id")
    val enemyId: String = "",
    @SerializedName("enemy_name")
    val enemyName: String = "",
    @SerializedName("enemy_hp")
    val enemyHp: Int = 0,
    @SerializedName("enemy_hp_max")
    val enemyHpMax: Int = 0,
    @SerializedName("enemy_shield")
    val enemyShield: Int = 0,
    @SerializedName("enemy_status")
    val enemyStatus: String = "",
    @SerializedName("enemy_intent")
    val enemyIntent: String = "",
    @SerializedName("player_status")
    val playerStatus: String = "",
    @SerializedName("turn_token")
    val turnToken: String = "",
    val skills: List<FarmExploreSkill> = emptyList(),
    @SerializedName("reward_options")
    val rewardOptions: List<FarmExploreRewardOption> = emptyList(),
    val logs: List<String> = emptyList(),
    @SerializedName("result_text")
    val resultText: String = "",
)
