/*
 * Describes one daily outfit template: the conditions it fits (scene, weather, temperature, style
 * and gender) and the garments it suggests, with Gson mapping the blind_tips key.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class ClothingDailyTemplate(
    val id: String = "",
    val scene: String = "",
    val weather: String = "",
    val temperature: String = "",
    val style: String = "",
    val gender: String = "",
    val top: String = "",
    val bottom: String = "",
    val outer: String = "",
    val shoes: String = "",
    val accessories: String = "",
    @SerializedName("blind_tips")
    val blindTips: String = ""
)
