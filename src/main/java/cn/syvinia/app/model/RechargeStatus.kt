/*
 * Bundles an optional order and member with balance and points-name text.
 */
package cn.syvinia.app.model

data class RechargeStatus(
    val order: RechargeOrder? = null,
    val member: Member? = null,
    val balance: String = "",
    val pointsName: String = ""
)
