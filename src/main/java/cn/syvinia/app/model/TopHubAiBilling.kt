/*
 * Maps a JSON billing record for an AI request's coin charge and balances, using Gson's snake_case
 * field names.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class TopHubAiBilling(
    @SerializedName("is_vip") val isVip: Boolean = false,
    val charged: Boolean = false,
    val coins: Double = 0.0,
    @SerializedName("estimated_coins") val estimatedCoins: Double = 0.0,
    @SerializedName("balance_before") val balanceBefore: Double? = null,
    @SerializedName("balance_after") val balanceAfter: Double? = null,
) {
    /**
     * Prefers the estimate when it is positive: an estimate of 0.0 with coins 1.5 gives 1.5.
     */
    val displayCoins: Double
        get() = if (estimatedCoins > 0) estimatedCoins else coins
}
