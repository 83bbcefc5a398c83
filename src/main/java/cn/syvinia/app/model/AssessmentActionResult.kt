/*
 * Outcome of an action on one assessment record, with a message, optional detail and removal flag.
 */
package cn.syvinia.app.model

data class AssessmentActionResult(
    val recordId: String = "",
    val message: String = "",
    val detail: AssessmentRecordDetail? = null,
    val removed: Boolean = false
)
