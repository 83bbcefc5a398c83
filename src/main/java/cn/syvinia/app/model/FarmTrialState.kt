/*
 * Describes the trial screen state parsed by Gson from snake_case keys, with a nested difficulty
 * list and a battle that stays null when its key is absent.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a missing key keeps its value: an empty object gives todayCount 0
 * of a limit of 3, with 3 remaining.
 */
data class FarmTrialState(
    val title: String = "",
    val intro: String = "",
    @SerializedName("today_count") val todayCount: Int = 0,
    @SerializedName("today_limit") val todayLimit: Int = 3,
    @SerializedName("remaining_count") val remainingCount: Int = 3,
    @SerializedName("selected_difficulty") val selectedDifficulty: String = "peer",
    @SerializedName("selected_difficulty_name") val selectedDifficultyName: String = "",
    @SerializedName("reward_rule_text") val rewardRuleText: String = "",
    @SerializedName("last_result_text") val lastResultText: String = "",
    @SerializedName("last_reward_text") val lastRewardText: String = "",
    val difficulties: List<FarmTrialDifficulty> = emptyList(),
    @SerializedName("active_battle") val activeBattle: FarmTrialBattle? = null,
)
