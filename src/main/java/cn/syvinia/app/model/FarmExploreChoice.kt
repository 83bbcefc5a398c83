/*
 * Describes one exploration option read from JSON, with snake_case keys mapped through
 * SerializedName.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so an option whose keys are missing stays disabled, needs no
 * confirmation and has risk level "unknown".
 */
data class FarmExploreChoice(
    val id: String = "",
    val label: String = "",
    val description: String = "",
    @SerializedName("risk_level")
    val riskLevel: String = "unknown",
    val enabled: Boolean = false,
    @SerializedName("disabled_reason")
    val disabledReason: String = "",
    @SerializedName("requires_confirmation")
    val requiresConfirmation: Boolean = false,
    @SerializedName("confirmation_text")
    val confirmationText: String = ""
)
