/*
 * Sends the "prepare" action for one record and prompt key on api and parses the reply with
 * FunTestResponseParser.aiPrepared.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.FunTestAiPrepared

suspend fun SyviniaRepository.funTestAiPrepare(
    recordId: String,
    promptKey: String,
): FunTestAiPrepared {
    val safeRecordId = recordId.trim()
    require(safeRecordId.isNotBlank()) { "心理自测记录不存在。" }
    // promptKey is not trimmed, so only an exact "p1", "p2" or "p3" passes.
    require(promptKey in setOf("p1", "p2", "p3")) { "心理自测AI问题无效。" }
    return FunTestResponseParser.aiPrepared(
        api.funTestAi(
            token = requireToken(),
            recordId = safeRecordId,
            action = "prepare",
            promptKey = promptKey,
        ),
    )
}
