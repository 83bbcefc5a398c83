/*
 * Holds one farm weather entry: a key with its display name and description.
 */
package cn.syvinia.app.model

data class FarmWeather(
    val key: String = "",
    val name: String = "",
    val description: String = "",
)
