/*
 * Describes one aroma option read by Gson; only effect_text and disabled_reason are renamed, other
 * keys match property names.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmExploreAromaOption(
    val id: String = "",
    val name: String = "",
    val count: Int = 0,
    @SerializedName("effect_text") val effectText: String = "",
    val enabled: Boolean = false,
    @SerializedName("disabled_reason") val disabledReason: String = ""
)
