/*
 * Saves an answer for an assessment record through the API. A blank record id or blank answer
 * fails with IllegalStateException before the request is sent.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.AssessmentActionResult

suspend fun SyviniaRepository.assessmentWenSave(
    recordId: String,
    answer: String
): AssessmentActionResult {
    if (recordId.isBlank()) error("测评记录不存在。")
    if (answer.isBlank()) error("问爱暂时无法回答，请稍后重试。")
    return AssessmentResponseParser.action(
        api.assessmentWenSave(token = requireToken(), recordId = recordId, answer = answer)
    )
}
