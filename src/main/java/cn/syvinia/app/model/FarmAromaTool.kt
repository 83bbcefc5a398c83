/*
 * Holds one aroma tool record decoded by Gson, with SerializedName mapping snake_case JSON keys to
 * properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmAromaTool(
    val id: String = "",
    val name: String = "",
    val intro: String = "",
    val level: Int = 0,
    @SerializedName("max_level") val maxLevel: Int = 20,
    @SerializedName("target_level") val targetLevel: Int = 1,
    val bless: Int = 0,
    @SerializedName("bless_max") val blessMax: Int = 100,
    @SerializedName("safe_line") val safeLine: Int = 0,
    @SerializedName("effect_text") val effectText: String = "",
    @SerializedName("battle_effect_text") val battleEffectText: String = "",
)
