/*
 * Searches cities by name and returns a WeatherCitySearchResult.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.WeatherCity
import cn.syvinia.app.model.WeatherCitySearchResult

suspend fun SyviniaRepository.weatherCitySearch(query: String, size: Int): WeatherCitySearchResult {
    val clean = query.trim()
    if (clean.isBlank()) throw IllegalStateException("请输入地区名称。")
    val root = unwrapDataOrThrow(api.weatherCitySearch(query = clean, size = size.coerceIn(1, 50)))
    // If the data does not parse as a result object, it is read as a bare list of cities and
    // wrapped.
    return parseObject(root, WeatherCitySearchResult::class.java)
        ?: WeatherCitySearchResult(parseList(root, WeatherCity::class.java))
}
