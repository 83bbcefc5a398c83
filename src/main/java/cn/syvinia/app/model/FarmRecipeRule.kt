/*
 * Gson-mapped rule naming one input crop and its required count, a duration, and price and exp
 * values.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmRecipeRule(
    val id: String = "",
    val index: Int = 0,
    val name: String = "",
    @SerializedName("input_crop_id")
    val inputCropId: Int = 0,
    @SerializedName("input_crop_name")
    val inputCropName: String = "",
    @SerializedName("input_count")
    val inputCount: Int = 0,
    val seconds: Int = 0,
    @SerializedName("seconds_text")
    val secondsText: String = "",
    val price: Int = 0,
    val exp: Int = 0
)
