/*
 * Holds one land plot's state as Gson reads it from snake_case JSON, covering its crop, timer,
 * infusion details and allowed actions.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmRealmLand(
    val index: Int = 0,
    val level: Int = 1,
    @SerializedName("crop_id") val cropId: Int = 0,
    @SerializedName("crop_name") val cropName: String = "",
    val status: String = "",
    @SerializedName("status_text") val statusText: String = "",
    @SerializedName("end_at") val endAt: Long = 0,
    @SerializedName("remaining_seconds") val remainingSeconds: Int = 0,
    val quality: Int = 0,
    @SerializedName("infusion_mode") val infusionMode: String = "",
    @SerializedName("infusion_mode_name") val infusionModeName: String = "",
    @SerializedName("infusion_outcome") val infusionOutcome: String = "",
    val condition: String = "",
    @SerializedName("condition_text") val conditionText: String = "",
    @SerializedName("can_plant") val canPlant: Boolean = false,
    @SerializedName("can_harvest") val canHarvest: Boolean = false,
    @SerializedName("can_infusion") val canInfusion: Boolean = false,
    @SerializedName("available_infusion_modes") val availableInfusionModes: List<FarmInfusionMode> = emptyList(),
)
