/*
 * A job action's message, balance and top-until text; the numeric counts default to null when not
 * set.
 */
package cn.syvinia.app.model

data class JobActionResult(
    val message: String = "",
    val balance: String = "",
    val topUntil: String = "",
    val cost: Int? = null,
    val hours: Int? = null,
    val topHours: Int? = null,
    val days: Int? = null,
)
