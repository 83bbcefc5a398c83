/*
 * Posts a fate wall entry under a category, with a blank category defaulting to 交友, the body cut
 * to 500 characters and the contact cut to 50.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.FarmFateSubmitResult

internal suspend fun SyviniaRepository.runFarmFateSubmit(category: String, body: String, contact: String): FarmFateSubmitResult {
    val cat = category.trim().ifBlank { "交友" }
    val text = body.trim().take(500)
    // The blank check runs after trimming, so whitespace-only text is rejected before any request
    // is made.
    if (text.isBlank()) throw IllegalStateException("请输入缘分墙正文。")
    val obj = gameChargeApi.farmFateSubmit(
        token = requireToken(),
        category = cat,
        body = text,
        contact = contact.trim().take(50),
        actionId = farmActionId("fate_submit"),
    )
    return parseObject(unwrapDataOrThrow(obj), FarmFateSubmitResult::class.java) ?: throw IllegalStateException(FARM_API_ERROR)
}
