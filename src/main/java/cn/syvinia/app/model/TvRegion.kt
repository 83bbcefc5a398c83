/*
 * Pairs a region name with a count, both defaulting to empty or zero.
 */
package cn.syvinia.app.model

data class TvRegion(
    val name: String = "",
    val count: Int = 0
)
