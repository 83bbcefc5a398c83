/*
 * Creates a recharge order by sending the token, the trimmed package id and a fixed pay type to
 * chargeApi; a blank id throws first.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.RechargeOrder

suspend fun SyviniaRepository.payCreate(packageId: String): RechargeOrder {
    val cleanPackageId = packageId.trim()
    if (cleanPackageId.isBlank()) throw IllegalStateException("请选择充值档位。")
    return RechargeResponseParser.create(
        chargeApi.payCreate(token = requireToken(), packageId = cleanPackageId, payType = "wxpay"),
    )
}
