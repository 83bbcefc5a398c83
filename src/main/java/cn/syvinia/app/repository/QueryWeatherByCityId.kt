/*
 * Queries weather for a city ID, unwrapping the response data and parsing it into WeatherResult.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.WeatherResult

suspend fun SyviniaRepository.weatherQueryByCityId(cityId: String, type: String): WeatherResult {
    val cleanId = cityId.trim()
    // Only 101 followed by six digits passes, nine digits in total.
    if (!cleanId.matches(Regex("^101\\d{6}$"))) throw IllegalStateException("请选择地区。")
    val safeType = safeWeatherType(type)
    return parseObject(unwrapDataOrThrow(api.weatherQuery(cityId = cleanId, type = safeType)), WeatherResult::class.java) ?: throw IllegalStateException("天气查询暂时不可用，请稍后重试。")
}
