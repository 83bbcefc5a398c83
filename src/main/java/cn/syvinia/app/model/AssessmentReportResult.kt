/*
 * Report payload whose fields all default to empty or null.
 */
package cn.syvinia.app.model

data class AssessmentReportResult(
    val deepReport: String = "",
    val deepReportVersion: String = "",
    val billing: AssessmentBilling? = null,
    val recordId: String = ""
)
