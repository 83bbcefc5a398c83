/*
 * The four phases an AssessmentReportChargeState can hold for a charge.
 */
package cn.syvinia.app.ui

enum class AssessmentReportChargePhase {
    PENDING,
    UNKNOWN,
    CONFIRMED,
    EXPLICIT_FAILURE,
}
