package cn.syvinia.app.repository

import cn.syvinia.app.model.FarmState

internal suspend fun SyviniaRepository.runFarmGiftCode(code: String): FarmState {
    val clean = code.trim()
    if (clean.isBlank()) throw IllegalStateException("请输入礼包码。")
    // The code is sent uppercased whatever case was typed, with the redeem confirmed.
    val obj = gameChargeApi.farmGiftCode(
        token = requireToken(),
        actionId = farmActionId("gift_code"),
        code = clean.uppercase(),
        confirmRedeem = "1",
    )
    return parseObject(unwrapDataOrThrow(obj), FarmState::class.java) ?: throw IllegalStateException(FARM_API_ERROR)
}
