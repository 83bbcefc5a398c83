/*
 * Bundles a scale's questions with an answer schema (default "single") and column labels.
 */
package cn.syvinia.app.model

import java.io.Serializable

data class AssessmentQuestionSet(
    val scaleId: String = "",
    val scaleName: String = "",
    val questions: List<AssessmentQuestion> = emptyList(),
    val answerSchema: String = "single",
    val columns: List<String> = emptyList()
) : Serializable
