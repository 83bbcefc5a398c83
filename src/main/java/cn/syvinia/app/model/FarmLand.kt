/*
 * Holds one farm plot's crop and timing state as read by Gson, with @SerializedName mapping
 * snake_case JSON keys onto camelCase properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Kotlin adds a no-argument constructor and Gson keeps these
 * defaults for missing keys.
 */
data class FarmLand(
    val index: Int = 0,
    @SerializedName("land_level") val landLevel: Int = 1,
    @SerializedName("land_name") val landName: String = "",
    @SerializedName("crop_id") val cropId: String = "",
    @SerializedName("crop_name") val cropName: String = "",
    @SerializedName("crop_category") val cropCategory: String = "",
    @SerializedName("crop_category_name") val cropCategoryName: String = "",
    @SerializedName("can_listen") val canListen: Boolean = false,
    val status: String = "",
    @SerializedName("status_text") val statusText: String = "",
    @SerializedName("end_at") val endAt: Long = 0,
    val quality: Int = 0,
    @SerializedName("quality_name") val qualityName: String = "",
    @SerializedName("remaining_seconds") val remainingSeconds: Int = 0,
    @SerializedName("remaining_text") val remainingText: String = ""
)
