package cn.syvinia.app.model

/**
 * 测评扣费与余额字段。
 */
data class AssessmentBilling(
    val isVip: Boolean? = null,
    val chargeEnabled: Boolean? = null,
    val confirmRequired: Boolean? = null,
    val charged: Boolean? = null,
    val canAfford: Boolean? = null,
    val coins: Double? = null,
    val estimatedCoins: Double? = null,
    val balanceBefore: Double? = null,
    val balanceAfter: Double? = null,
    val projectedBalanceAfter: Double? = null,
    /** 报价 ID。 */
    val quoteId: String = "",
    val quoteExpiresAt: String = "",
    val failurePolicy: String = "",
) {
    /** 展示用成本：优先估算值，否则为实际值。 */
    val displayCoins: Double? get() = estimatedCoins ?: coins
    /** 仅当 charged 为 true 时返回扣费数额，否则为空。 */
    val chargedCoins: Double? get() = if (charged == true) coins ?: estimatedCoins else null
}
