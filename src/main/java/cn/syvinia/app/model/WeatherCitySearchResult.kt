/*
 * Pairs a list of matched cities with a message, both empty by default.
 */
package cn.syvinia.app.model

data class WeatherCitySearchResult(
    val items: List<WeatherCity> = emptyList(),
    val message: String = ""
)
