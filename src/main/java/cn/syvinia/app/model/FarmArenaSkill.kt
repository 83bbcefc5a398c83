/*
 * Carries one arena skill decoded from JSON, with its enabled flag and reason.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * A missing enabled key leaves enabled false.
 */
data class FarmArenaSkill(
    val id: String = "",
    val name: String = "",
    val description: String = "",
    val enabled: Boolean = false,
    @SerializedName("unavailable_reason") val unavailableReason: String = ""
)
