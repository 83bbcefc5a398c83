/*
 * Holds one named weather index with its level and description, all empty by default.
 */
package cn.syvinia.app.model

data class WeatherIndex(
    val name: String = "",
    val level: String = "",
    val description: String = ""
)
