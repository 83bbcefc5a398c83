/*
 * Deletes an assessment record through chargeApi using the session token.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.AssessmentActionResult

internal suspend fun SyviniaRepository.loadAssessmentDeleteInternal(recordId: String): AssessmentActionResult {
    if (recordId.isBlank()) throw IllegalStateException("本次测评不存在或已删除。")
    val token = requireToken()
    // A parsed reply whose removed flag is false throws instead of being returned.
    return AssessmentResponseParser.action(chargeApi.assessmentDelete(token, recordId)).also { response ->
        if (!response.removed) throw IllegalStateException("删除失败，请稍后重试。")
    }
}
