/*
 * Pairs a stored record's id and creation time with its full result, exposing the result's fields
 * as read-only pass-through properties.
 */
package cn.syvinia.app.model

data class AssessmentRecordDetail(
    val recordId: String = "",
    val createdAt: String = "",
    val result: AssessmentResult = AssessmentResult()
) {
    /**
     * Each getter reads result on every access and caches nothing, so a copy with another result
     * changes them all.
     */
    val scaleName: String get() = result.scaleName
    val rawScore: Double get() = result.rawScore
    val standardScore: Double get() = result.standardScore
    val riskLevel: String get() = result.riskLevel
    val answers: List<AssessmentAnswer> get() = result.answers
    val parentDimensions: AssessmentParentDimensions get() = result.parentDimensions
    val parentAnswers: List<AssessmentParentRecordedAnswer> get() = result.parentAnswers
    val basicInterpretation: String get() = result.basicInterpretation
    val deepReport: String get() = result.deepReport
    val wenAnswer: String get() = result.wenAnswer
}
