/*
 * Holds a numbered question with its id, text, options and optional safety info; every field has a
 * default.
 */
package cn.syvinia.app.model

import java.io.Serializable

data class AssessmentQuestion(
    val index: Int = 0,
    val questionId: String = "",
    val text: String = "",
    val options: List<AssessmentOption> = emptyList(),
    val safety: AssessmentQuestionSafety? = null,
) : Serializable
