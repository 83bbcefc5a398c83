/*
 * Asks the gateway to confirm the charge for the given config and report ids and returns its
 * confirmation.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.AssessmentReportConfirmation

private suspend fun startAssessmentReportCharge(
    gateway: AssessmentReportGateway,
    configId: String,
    reportId: String,
): AssessmentReportConfirmation =
    gateway.assessmentReportConfirm(configId, reportId)
