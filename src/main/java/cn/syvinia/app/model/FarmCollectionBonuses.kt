/*
 * Holds bonus counts per category plus a flags string, defaulting to zero or empty.
 */
package cn.syvinia.app.model

data class FarmCollectionBonuses(
    val plants: Int = 0,
    val products: Int = 0,
    val aromas: Int = 0,
    val visitors: Int = 0,
    val spirit: Int = 0,
    val flags: String = "",
)
