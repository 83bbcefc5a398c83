/*
 * Pairs a region name with a count, which default to empty text and zero.
 */
package cn.syvinia.app.model

data class RadioRegion(
    val name: String = "",
    val count: Int = 0
)
