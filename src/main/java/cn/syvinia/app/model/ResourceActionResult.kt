/*
 * Carries a resource action's message and balance text, cost and time counts that stay null when
 * absent, and an optional detail item.
 */
package cn.syvinia.app.model

data class ResourceActionResult(
    val message: String = "",
    val balance: String = "",
    val topUntil: String = "",
    val cost: Int? = null,
    val hours: Int? = null,
    val topHours: Int? = null,
    val days: Int? = null,
    val item: ResourceDetail? = null
)
