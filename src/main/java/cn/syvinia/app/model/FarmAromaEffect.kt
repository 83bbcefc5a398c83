/*
 * Holds one aroma effect, and every field defaults to empty or zero.
 */
package cn.syvinia.app.model

data class FarmAromaEffect(
    val key: String = "",
    val name: String = "",
    val description: String = "",
    val count: Int = 0,
    val power: Int = 0
)
