/*
 * Holds one aroma recipe rule decoded by Gson, with SerializedName mapping snake_case JSON keys to
 * properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor for Gson to use.
 */
data class FarmAromaRecipeRule(
    val id: String = "",
    val index: Int = 0,
    val name: String = "",
    @SerializedName("input_recipe_id") val inputRecipeId: String = "",
    @SerializedName("input_recipe_name") val inputRecipeName: String = "",
    @SerializedName("input_count") val inputCount: Int = 0,
    @SerializedName("value_reward") val valueReward: Int = 0,
    @SerializedName("effect_key") val effectKey: String = "",
    @SerializedName("effect_text") val effectText: String = "",
)
