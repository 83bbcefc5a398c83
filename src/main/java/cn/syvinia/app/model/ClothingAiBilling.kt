/*
 * Billing details of an advice reply, read from snake_case keys; the two balance fields are
 * nullable instead of defaulting to zero.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class ClothingAiBilling(
    @SerializedName("is_vip")
    val isVip: Boolean = false,
    @SerializedName("charge_enabled")
    val chargeEnabled: Boolean = false,
    val charged: Boolean = false,
    val coins: Double = 0.0,
    @SerializedName("estimated_coins")
    val estimatedCoins: Double = 0.0,
    @SerializedName("balance_before")
    val balanceBefore: Double? = null,
    @SerializedName("balance_after")
    val balanceAfter: Double? = null
) {
    /**
     * Prefers a positive estimate over coins: estimatedCoins 2.0 with coins 1.5 gives 2.0.
     */
    val displayCoins: Double
        get() = if (estimatedCoins > 0) estimatedCoins else coins

    /**
     * Prefers positive coins instead, so the same values give 1.5.
     */
    val chargedCoins: Double
        get() = if (coins > 0) coins else estimatedCoins
}
