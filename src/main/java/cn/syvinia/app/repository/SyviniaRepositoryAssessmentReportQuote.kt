/*
 * Requests the report quote for a saved record and rejects a reply tagged with another record id.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.AssessmentReportResult

internal suspend fun SyviniaRepository.loadAssessmentReportQuoteInternal(recordId: String): AssessmentReportResult {
    // require throws IllegalArgumentException here, unlike the other checks in these files.
    require(recordId.isNotBlank()) { "请先保存本次测评；保存本身不扣积分。" }
    val token = requireToken()
    return AssessmentResponseParser.reportQuote(api.assessmentReport(token, recordId))
        .also { response ->
            if (response.recordId != recordId) throw IllegalStateException("心理测评接口返回了无法识别的数据，本次操作未完成，也未扣除积分。")
        }
}
