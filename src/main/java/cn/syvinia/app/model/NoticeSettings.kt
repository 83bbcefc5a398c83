/*
 * Carries pricing, day bounds and rotation settings, which Gson reads from snake_case keys.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin supplies a no-argument constructor and values such as
 * 3000 or 1000 stand in for absent keys.
 */
data class NoticeSettings(
    @SerializedName("global_daily_price") val globalDailyPrice: Int = 3000,
    @SerializedName("category_daily_price") val categoryDailyPrice: Int = 1000,
    @SerializedName("min_days") val minDays: Int = 1,
    @SerializedName("max_days") val maxDays: Int = 7,
    @SerializedName("rotation_seconds") val rotationSeconds: Int = 10,
    @SerializedName("config_version") val configVersion: Long = 0
)
