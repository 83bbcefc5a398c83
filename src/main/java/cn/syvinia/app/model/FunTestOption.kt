/*
 * One answer choice, pairing an integer value with its display text.
 */
package cn.syvinia.app.model

data class FunTestOption(
    val value: Int = 0,
    val text: String = "",
)
