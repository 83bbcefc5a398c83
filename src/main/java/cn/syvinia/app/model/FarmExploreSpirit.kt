/*
 * Gson model of one exploration spirit; effect_text maps to effectText, all fields default empty.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmExploreSpirit(
    val id: String = "",
    val name: String = "",
    val direction: String = "",
    @SerializedName("effect_text") val effectText: String = "",
)
