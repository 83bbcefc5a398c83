package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * 天气结果。
 */
data class WeatherResult(
    val source: String = "",
    @SerializedName("city_id")
    val cityId: String = "",
    @SerializedName("city_name")
    val cityName: String = "",
    @SerializedName("updated_at")
    val updatedAt: String = "",
    @SerializedName("update_time")
    val updateTime: String = "",
    @SerializedName("is_cache")
    val isCache: Boolean = false,
    @SerializedName("summary_text")
    val summaryText: String = "",
    val type: String = "",
    val current: WeatherCurrent? = null,
    val forecasts: List<WeatherForecast> = emptyList(),
    val indices: List<WeatherIndex> = emptyList(),
    val alerts: List<WeatherAlert> = emptyList()
)
