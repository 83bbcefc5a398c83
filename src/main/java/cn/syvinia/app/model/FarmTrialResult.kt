/*
 * Bundles the status text, the trial state and farm_state, which stays null when the JSON leaves
 * it out.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmTrialResult(
    @SerializedName("status_text") val statusText: String = "",
    val trial: FarmTrialState = FarmTrialState(),
    @SerializedName("farm_state") val farmState: FarmState? = null,
)
