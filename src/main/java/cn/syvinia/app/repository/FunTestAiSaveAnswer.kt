/*
 * Saves a trimmed answer text for a record's prompt through the "save_answer" action and parses
 * the reply with FunTestResponseParser.aiAnswer.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.FunTestAiAnswer

suspend fun SyviniaRepository.funTestAiSaveAnswer(
    recordId: String,
    promptKey: String,
    answer: String,
): FunTestAiAnswer {
    val safeRecordId = recordId.trim()
    val safeAnswer = answer.trim()
    // Every failed check reports the same message, even when the record id or the prompt key is
    // the actual cause.
    require(safeRecordId.isNotBlank() && promptKey in setOf("p1", "p2", "p3") && safeAnswer.isNotBlank()) {
        "心理自测AI回答为空，未保存。"
    }
    return FunTestResponseParser.aiAnswer(
        api.funTestAi(
            token = requireToken(),
            recordId = safeRecordId,
            action = "save_answer",
            promptKey = promptKey,
            answer = safeAnswer,
        ),
    )
}
