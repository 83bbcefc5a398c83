/*
 * Holds a scored fun-test result as Gson reads it from snake_case JSON keys, nesting per-dimension
 * scores, a knowledge card, prompt strings and the recorded answers. Every parameter has a
 * default, so Kotlin emits a no-argument constructor, and keys absent from the JSON keep these
 * defaults instead of becoming null.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FunTestResult(
    val version: Int = 0,
    @SerializedName("test_id") val testId: String = "",
    val title: String = "",
    val category: String = "",
    val model: String = "",
    @SerializedName("raw_score") val rawScore: Double = 0.0,
    @SerializedName("theoretical_min") val theoreticalMin: Double = 0.0,
    @SerializedName("theoretical_max") val theoreticalMax: Double = 0.0,
    @SerializedName("normalized_score") val normalizedScore: Double = 0.0,
    @SerializedName("result_code") val resultCode: String = "",
    @SerializedName("result_title") val resultTitle: String = "",
    val analysis: String = "",
    val strengths: String = "",
    val watchouts: String = "",
    val daily: String = "",
    val advice: String = "",
    val dimensions: List<FunTestDimensionScore> = emptyList(),
    @SerializedName("knowledge_card") val knowledgeCard: FunTestKnowledgeCard = FunTestKnowledgeCard(),
    @SerializedName("ai_prompts") val aiPrompts: List<String> = emptyList(),
    val answers: List<FunTestRecordedAnswer> = emptyList(),
    @SerializedName("deep_report") val deepReport: String = "",
    @SerializedName("ai_answer") val aiAnswer: String = "",
)
