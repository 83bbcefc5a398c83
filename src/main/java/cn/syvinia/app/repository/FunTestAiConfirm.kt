/*
 * Confirms a quoted AI prompt on chargeApi with confirm = 1 after checking the record id, prompt
 * key and quote id.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.FunTestAiConfirmation

suspend fun SyviniaRepository.funTestAiConfirm(
    recordId: String,
    promptKey: String,
    quoteId: String,
): FunTestAiConfirmation {
    val safeRecordId = recordId.trim()
    val safeQuoteId = quoteId.trim()
    // All three checks share one IllegalArgumentException message. promptKey is matched exactly,
    // so " p1" or "P1" fail, unlike the trimmed ids.
    require(safeRecordId.isNotBlank() && promptKey in setOf("p1", "p2", "p3") && safeQuoteId.isNotBlank()) {
        "心理自测报价确认信息无效，本次未扣除积分。"
    }
    return FunTestResponseParser.aiConfirmation(
        chargeApi.funTestAi(
            token = requireToken(),
            recordId = safeRecordId,
            promptKey = promptKey,
            quoteId = safeQuoteId,
            confirm = 1,
        ),
    )
}
