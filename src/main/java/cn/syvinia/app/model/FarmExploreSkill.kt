/*
 * Gson model of one exploration skill; disabled_reason is read into disabledReason beside the
 * enabled flag.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmExploreSkill(
    val id: String = "",
    val name: String = "",
    val description: String = "",
    val enabled: Boolean = false,
    @SerializedName("disabled_reason") val disabledReason: String = "",
)
