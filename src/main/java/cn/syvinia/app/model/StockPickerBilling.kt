/*
 * Holds the billing state of a stock-picker request: VIP and charge flags, whether confirmation is
 * needed, points charged or estimated, and the balance before and after.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so fields missing from the JSON keep their defaults; for example,
 * estimatedPoints stays 30 while points stays 0.
 */
data class StockPickerBilling(
    @SerializedName("is_vip") val isVip: Boolean = false,
    @SerializedName("vip_free") val vipFree: Boolean = false,
    @SerializedName("charge_enabled") val chargeEnabled: Boolean = false,
    @SerializedName("requires_confirm") val requiresConfirm: Boolean = false,
    val charged: Boolean = false,
    @SerializedName("from_cache") val fromCache: Boolean = false,
    val points: Int = 0,
    @SerializedName("estimated_points") val estimatedPoints: Int = 30,
    @SerializedName("balance_before") val balanceBefore: Double = 0.0,
    @SerializedName("balance_after") val balanceAfter: Double = 0.0
)
