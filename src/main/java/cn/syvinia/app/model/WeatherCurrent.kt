/*
 * Holds current weather conditions as strings defaulting to empty, with the air_quality JSON key
 * mapped to airQuality.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class WeatherCurrent(
    val text: String = "",
    val weather: String = "",
    val temperature: String = "",
    val wind: String = "",
    val humidity: String = "",
    val pressure: String = "",
    val visibility: String = "",
    val aqi: String = "",
    @SerializedName("air_quality") val airQuality: String = ""
)
