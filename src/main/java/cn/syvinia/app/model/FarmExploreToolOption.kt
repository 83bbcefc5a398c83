/*
 * Describes one explore tool entry read from JSON with Gson, carrying its level, effect text,
 * ability text and enabled state.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmExploreToolOption(
    val id: String = "",
    val name: String = "",
    val level: Int = 0,
    @SerializedName("effect_text") val effectText: String = "",
    @SerializedName("ability_text") val abilityText: String = "",
    val enabled: Boolean = false,
    @SerializedName("disabled_reason") val disabledReason: String = "",
)
