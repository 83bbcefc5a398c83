/*
 * Fetches share data for an assessment record with the session token, refusing a blank record id
 * first.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.AssessmentShareResult

internal suspend fun SyviniaRepository.loadAssessmentShareInternal(recordId: String): AssessmentShareResult {
    if (recordId.isBlank()) throw IllegalStateException("本次测评不存在或已删除。")
    val token = requireToken()
    return AssessmentResponseParser.share(api.assessmentShare(token, recordId))
}
