/*
 * Holds a clothing dataset: metadata strings; lists of sources, categories, items, scenarios and
 * daily templates; and the option lists for weather, scene, style and gender.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * SerializedName binds snake_case keys such as daily_templates; each field defaults to an empty
 * string or list rather than null.
 */
data class ApiClothingData(
    val version: String = "",
    val source: String = "",
    @SerializedName("sources_note")
    val sourcesNote: String = "",
    @SerializedName("updated_at")
    val updatedAt: String = "",
    val sources: List<String> = emptyList(),
    val categories: List<ClothingCategory> = emptyList(),
    val items: List<ClothingItem> = emptyList(),
    val scenarios: List<ClothingScenario> = emptyList(),
    @SerializedName("daily_templates")
    val dailyTemplates: List<ClothingDailyTemplate> = emptyList(),
    @SerializedName("weather_options")
    val weatherOptions: List<String> = emptyList(),
    @SerializedName("scene_options")
    val sceneOptions: List<String> = emptyList(),
    @SerializedName("style_options")
    val styleOptions: List<String> = emptyList(),
    @SerializedName("gender_options")
    val genderOptions: List<String> = emptyList()
)
