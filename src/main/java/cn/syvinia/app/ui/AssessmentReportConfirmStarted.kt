package cn.syvinia.app.ui

import cn.syvinia.app.model.AssessmentReportConfirmation

/**
 * Passes the record id and quote id through unchanged to the gateway.
 */
internal suspend fun confirmAssessmentReportStarted(
    gateway: AssessmentReportGateway,
    recordId: String,
    quoteId: String
): AssessmentReportConfirmation = gateway.assessmentReportConfirm(recordId, quoteId)
