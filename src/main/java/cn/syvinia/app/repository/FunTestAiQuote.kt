/*
 * Requests a quote for a record's AI prompt on api, sending no action argument, and parses it with
 * FunTestResponseParser.aiQuote.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.FunTestAiQuote

suspend fun SyviniaRepository.funTestAiQuote(
    recordId: String,
    promptKey: String,
): FunTestAiQuote {
    val safeRecordId = recordId.trim()
    require(safeRecordId.isNotBlank()) { "心理自测记录不存在。" }
    require(promptKey in setOf("p1", "p2", "p3")) { "心理自测AI问题无效。" }
    // requireToken() runs as an argument after both checks, so invalid input fails before any
    // token lookup.
    return FunTestResponseParser.aiQuote(
        api.funTestAi(
            token = requireToken(),
            recordId = safeRecordId,
            promptKey = promptKey,
        ),
    )
}
