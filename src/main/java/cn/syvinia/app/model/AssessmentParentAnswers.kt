/*
 * Holds each parent's per-question answers, where any slot may be null; encodeJson delegates to
 * AssessmentParentAnswersCodec.
 */
package cn.syvinia.app.model

import java.io.Serializable

data class AssessmentParentAnswers(
    val father: List<Int?> = emptyList(),
    val mother: List<Int?> = emptyList(),
) : Serializable {
    fun encodeJson(): String = AssessmentParentAnswersCodec.encode(this)
}
