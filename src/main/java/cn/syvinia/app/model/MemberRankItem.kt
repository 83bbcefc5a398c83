/*
 * Holds one ranking entry; BigDecimal keeps the value exact beside its unit.
 */
package cn.syvinia.app.model

import java.math.BigDecimal

data class MemberRankItem(
    val rank: Int = 0,
    val nickname: String = "",
    val value: BigDecimal = BigDecimal.ZERO,
    val unit: String = "",
)
