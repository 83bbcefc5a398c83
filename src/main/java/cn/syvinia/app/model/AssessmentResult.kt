/*
 * Holds one scored assessment as an immutable record of scores, risk labels, report texts,
 * recorded answers and parent answers, and optional safety, instrument, score-semantics and
 * per-dimension data.
 */
package cn.syvinia.app.model

import com.google.gson.JsonElement

data class AssessmentResult(
    val resultSchemaVersion: JsonElement? = null,
    val scaleId: String = "",
    val scaleName: String = "",
    val rawScore: Double = 0.0,
    val standardScore: Double = 0.0,
    val riskLevel: String = "",
    val riskCode: String = "",
    val basicSummary: String = "",
    val basicInterpretation: String = "",
    val deepReport: String = "",
    val wenAnswer: String = "",
    val answers: List<AssessmentAnswer> = emptyList(),
    val parentDimensions: AssessmentParentDimensions = AssessmentParentDimensions(),
    val parentAnswers: List<AssessmentParentRecordedAnswer> = emptyList(),
    val safety: AssessmentSafety? = null,
    val instrument: AssessmentInstrument? = null,
    val scoreSemantics: AssessmentScoreSemantics? = null,
    val dimensionScores: Map<String, AssessmentDimensionScore> = emptyMap()
)
