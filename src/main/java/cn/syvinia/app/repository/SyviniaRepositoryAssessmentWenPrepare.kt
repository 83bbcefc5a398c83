/*
 * Asks the backend to prepare a Wen answer for a saved assessment record, and refuses a blank
 * record id before any network call.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.AssessmentWenPrepared

suspend fun SyviniaRepository.assessmentWenPrepare(recordId: String): AssessmentWenPrepared {
    if (recordId.isBlank()) {
        throw IllegalArgumentException("请先保存本次测评；保存本身不扣积分。")
    }
    return AssessmentResponseParser.wenPrepared(api.assessmentWenPrepare(requireToken(), recordId))
}
