/*
 * Holds billing state parsed by Gson, with each annotated property read from its snake_case JSON
 * key.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class TopHubBilling(
    @SerializedName("is_vip") val isVip: Boolean = false,
    val charged: Boolean = false,
    @SerializedName("already_charged") val alreadyCharged: Boolean = false,
    @SerializedName("requires_confirm") val requiresConfirm: Boolean = false,
    val coins: Double = 0.0,
    @SerializedName("estimated_coins") val estimatedCoins: Double = 0.0,
    @SerializedName("balance_after") val balanceAfter: Double? = null
) {
    /**
     * Prefers the estimate: estimatedCoins 2.5 with coins 1.0 yields 2.5, while an estimate of 0
     * or below falls back to coins.
     */
    val displayCoins: Double
        get() = when {
            estimatedCoins > 0 -> estimatedCoins
            else -> coins
        }
}
