/*
 * Records one question's index, id and text with each parent's answer; either answer may be null.
 */
package cn.syvinia.app.model

import java.io.Serializable

data class AssessmentParentRecordedAnswer(
    val index: Int = 0,
    val questionId: String = "",
    val questionText: String = "",
    val father: AssessmentParentAnswerValue? = null,
    val mother: AssessmentParentAnswerValue? = null,
) : Serializable
