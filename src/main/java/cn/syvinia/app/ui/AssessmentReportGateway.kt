/*
 * Declares the assessment operations the UI layer calls: saving answers in either of two shapes,
 * loading a record's detail, getting a report quote and confirming it. The charge state flow
 * exposes per-record progress of report charges keyed by record id.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.AssessmentActionResult
import cn.syvinia.app.model.AssessmentParentAnswers
import cn.syvinia.app.model.AssessmentRecordDetail
import cn.syvinia.app.model.AssessmentReportConfirmation
import cn.syvinia.app.model.AssessmentReportResult
import cn.syvinia.app.repository.AppResult
import kotlinx.coroutines.flow.StateFlow

interface AssessmentReportGateway {
    val assessmentReportChargeStates: StateFlow<Map<String, AssessmentReportChargeState>>
    suspend fun assessmentSave(scaleId: String, answers: List<Int>): AppResult<AssessmentActionResult>
    suspend fun assessmentSave(scaleId: String, answers: AssessmentParentAnswers): AppResult<AssessmentActionResult>
    suspend fun assessmentDetail(recordId: String): AppResult<AssessmentRecordDetail>
    suspend fun assessmentReportQuote(recordId: String): AppResult<AssessmentReportResult>
    /**
     * Unlike the other calls, this returns a confirmation directly rather than an AppResult, so
     * failures arrive as confirmation variants.
     */
    suspend fun assessmentReportConfirm(recordId: String, quoteId: String): AssessmentReportConfirmation
}
