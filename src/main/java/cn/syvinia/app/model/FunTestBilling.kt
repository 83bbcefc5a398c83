/*
 * Models the billing state of a charge, with every flag and amount nullable so that a missing
 * value stays distinct from false or zero; Gson maps the snake_case JSON keys through
 * SerializedName.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FunTestBilling(
    @SerializedName("is_vip")
    val isVip: Boolean? = null,
    @SerializedName("charge_enabled")
    val chargeEnabled: Boolean? = null,
    @SerializedName("confirm_required")
    val confirmRequired: Boolean? = null,
    val charged: Boolean? = null,
    @SerializedName("can_afford")
    val canAfford: Boolean? = null,
    val coins: Double? = null,
    @SerializedName("estimated_coins")
    val estimatedCoins: Double? = null,
    @SerializedName("balance_before")
    val balanceBefore: Double? = null,
    @SerializedName("balance_after")
    val balanceAfter: Double? = null,
    @SerializedName("projected_balance_after")
    val projectedBalanceAfter: Double? = null,
    @SerializedName("quote_id")
    val quoteId: String = "",
    @SerializedName("quote_expires_at")
    val quoteExpiresAt: String = "",
    @SerializedName("failure_policy")
    val failurePolicy: String = ""
) {
    /**
     * Uses the estimate first, then the actual coins, and falls back to 0.0; with estimatedCoins
     * null and coins 3.5 it gives 3.5.
     */
    val displayCoins: Double get() = estimatedCoins ?: coins ?: 0.0
}
