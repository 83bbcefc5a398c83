/*
 * Requests AI outfit advice for an outfit result that has already been generated, and parses the
 * unwrapped response into ClothingAiAdviceResult. Every text field is trimmed before it goes to
 * the charge API. By default the call is a dry run, and both flags are sent as 1 or 0.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ClothingAiAdviceRequest
import cn.syvinia.app.model.ClothingAiAdviceResult

suspend fun SyviniaRepository.clothingAiAdvice(
    request: ClothingAiAdviceRequest,
    dryRun: Boolean = true,
    confirmCharge: Boolean = false
): ClothingAiAdviceResult {
    val resultText = request.resultText.trim()
    if (resultText.isBlank()) error("请先生成穿搭结果。")
    val token = requireToken()
    val result = parseObject(
        unwrapDataOrThrow(
            chargeApi.clothingAiAdvice(
                // The token is sent both as header and as form field.
                token = token,
                authorization = token,
                request = resultText,
                query = request.query.trim(),
                category = request.category.trim(),
                scene = request.scene.trim(),
                weather = request.weather.trim(),
                temperature = request.temperature.trim(),
                style = request.style.trim(),
                gender = request.gender.trim(),
                dryRun = if (dryRun) 1 else 0,
                confirmCharge = if (confirmCharge) 1 else 0
            )
        ),
        ClothingAiAdviceResult::class.java
    ) ?: error("穿搭AI深度建议接口返回异常，请稍后重试。")
    // A real run that the server still flags as needing confirmation becomes an error. So outside
    // a dry run, the caller never receives a result with requiresConfirm set.
    if (!dryRun && result.requiresConfirm) error("请确认后继续。")
    return result
}
