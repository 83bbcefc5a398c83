package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/** 注入模式说明 */
data class FarmInfusionMode(
    val id: String = "",
    val name: String = "",
    @SerializedName("cost_text") val costText: String = "",
    @SerializedName("success_rate") val successRate: Int = 0,
    @SerializedName("failure_text") val failureText: String = "",
    @SerializedName("duration_seconds") val durationSeconds: Int = 0,
    @SerializedName("reward_text") val rewardText: String = "",
    val enabled: Boolean = false,
    @SerializedName("disabled_reason") val disabledReason: String = "",
)
