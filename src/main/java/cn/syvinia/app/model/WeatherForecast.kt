/*
 * Holds one day's forecast as strings, mapping the day_text and night_text keys to separate day
 * and night descriptions.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class WeatherForecast(
    val date: String = "",
    val week: String = "",
    @SerializedName("day_text") val dayText: String = "",
    @SerializedName("night_text") val nightText: String = "",
    val low: String = "",
    val high: String = "",
    val wind: String = ""
)
