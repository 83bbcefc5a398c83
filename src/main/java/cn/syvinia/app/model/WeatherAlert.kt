/*
 * Holds a weather alert's title, level and content, each defaulting to an empty string.
 */
package cn.syvinia.app.model

data class WeatherAlert(
    val title: String = "",
    val level: String = "",
    val content: String = ""
)
