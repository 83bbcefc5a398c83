/*
 * Wraps the recharge item list with on/off flags; recharge starts off while points and VIP start
 * on.
 */
package cn.syvinia.app.model

data class RechargePackageList(
    val rechargeEnabled: Boolean = false,
    val pointsEnabled: Boolean = true,
    val vipEnabled: Boolean = true,
    val pointsName: String = "",
    val items: List<RechargePackage> = emptyList()
)
