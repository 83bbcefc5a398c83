/*
 * Describes one explore theme entry read from JSON with Gson; @SerializedName maps the snake_case
 * keys map_id and disabled_reason.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmExploreThemeOption(
    val id: String = "",
    val name: String = "",
    @SerializedName("map_id") val mapId: String = "",
    val discovered: Boolean = false,
    val selectable: Boolean = false,
    @SerializedName("disabled_reason") val disabledReason: String = "",
)
