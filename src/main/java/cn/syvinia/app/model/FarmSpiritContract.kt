/*
 * Holds contract state parsed from JSON; SerializedName maps snake_case keys to these properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so keys absent from the JSON keep these values.
 */
data class FarmSpiritContract(
    val active: Boolean = false,
    val name: String = "",
    val level: Int = 1,
    val title: String = "",
    val exp: Int = 0,
    @SerializedName("personality") val personality: String = "",
    @SerializedName("personality_name") val personalityName: String = "",
    @SerializedName("can_claim_reward") val canClaimReward: Boolean = false,
    val logs: List<String> = emptyList(),
)
