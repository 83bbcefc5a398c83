/*
 * Loads a scale's questions and fills blank scale id and name in the response.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.AssessmentQuestionSet
import cn.syvinia.app.model.AssessmentScalePolicy

internal suspend fun SyviniaRepository.loadAssessmentQuestionsInternal(scaleId: String): AssessmentQuestionSet {
    if (scaleId.isBlank()) throw IllegalStateException("测评结果不完整，请重新测试。")
    return AssessmentResponseParser.questions(api.assessmentQuestions(scaleId = scaleId)).let { response ->
        val actualScaleId = response.scaleId.ifBlank { scaleId }
        // A blank scaleId falls back to the requested id, and a blank scaleName to the default
        // name for the requested id.
        response.copy(
            scaleId = actualScaleId,
            scaleName = response.scaleName.ifBlank { AssessmentScalePolicy.defaultName(scaleId) },
        )
    }
}
