package cn.syvinia.app.ui

import cn.syvinia.app.model.AssessmentReportConfirmation

/**
 * Passes the token and page key through unchanged to the gateway.
 */
internal suspend fun confirmAssessmentReportStarted(
    gateway: AssessmentReportGateway,
    authToken: String,
    pageKey: String
): AssessmentReportConfirmation = gateway.assessmentReportConfirm(authToken, pageKey)
