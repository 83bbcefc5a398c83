/*
 * Holds one record and quote's charge phase and message, with the deep report before and after
 * confirmation. It is Java-serializable.
 */
package cn.syvinia.app.ui

import java.io.Serializable

data class AssessmentReportChargeState(
    val recordId: String,
    val quoteId: String,
    val phase: AssessmentReportChargePhase,
    val baselineDeepReport: String,
    val message: String = "",
    val confirmedDeepReport: String = "",
    val confirmedDeepReportVersion: String = "",
) : Serializable
