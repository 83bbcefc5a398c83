/*
 * Carries one trial skill as parsed by Gson; the unavailable_reason key maps to unavailableReason,
 * and every field has a default.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmTrialSkill(
    val id: String = "",
    val name: String = "",
    val kind: String = "",
    val description: String = "",
    val enabled: Boolean = false,
    @SerializedName("unavailable_reason") val unavailableReason: String = "",
)
