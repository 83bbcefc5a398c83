/*
 * Loads one assessment record's detail with the session token, rejecting a blank record id before
 * requesting.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.AssessmentRecordDetail

internal suspend fun SyviniaRepository.loadAssessmentDetailInternal(recordId: String): AssessmentRecordDetail {
    if (recordId.isBlank()) throw IllegalStateException("测评记录不存在。")
    val token = requireToken()
    return AssessmentResponseParser.detail(api.assessmentDetail(token, recordId))
}
