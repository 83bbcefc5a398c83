/*
 * Holds one daily task card parsed from JSON by Gson, where SerializedName maps snake_case keys to
 * fields, and ready and claimed mark the reward state.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmDailyThree(
    val name: String = "每日听香",
    val title: String = "",
    val suggestion: String = "",
    @SerializedName("guide_text") val guideText: String = "",
    @SerializedName("guide_action_name") val guideActionName: String = "",
    @SerializedName("reward_text") val rewardText: String = "",
    val goals: List<FarmDailyGoal> = emptyList(),
    val ready: Boolean = false,
    val claimed: Boolean = false,
)
