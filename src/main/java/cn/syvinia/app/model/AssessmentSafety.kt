/*
 * Safety outcome of an assessment: whether it triggered, its level (default "none") and the
 * individual signals behind it.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class AssessmentSafety(
    val triggered: Boolean = false,
    val level: String = "none",
    val free: Boolean = false,
    @SerializedName("independent_of_total_score") val independentOfTotalScore: Boolean = false,
    val signals: List<AssessmentSafetySignal> = emptyList()
)
