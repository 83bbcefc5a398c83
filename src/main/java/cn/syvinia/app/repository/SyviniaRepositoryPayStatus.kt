/*
 * Looks up a recharge order's status by token and trimmed order number; a blank number throws
 * before requireToken or the call run.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.RechargeStatus

suspend fun SyviniaRepository.payStatus(orderNo: String): RechargeStatus {
    val cleanOrderNo = orderNo.trim()
    if (cleanOrderNo.isBlank()) throw IllegalStateException("暂无可查询的充值订单。")
    return RechargeResponseParser.status(chargeApi.payStatus(token = requireToken(), orderNo = cleanOrderNo))
}
