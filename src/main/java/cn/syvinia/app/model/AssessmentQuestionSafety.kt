/*
 * Describes one question's safety rule, mapping snake_case JSON keys through Gson annotations to
 * trigger and urgent answer values, two flags and a message.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AssessmentQuestionSafety(
    val code: String = "",
    @SerializedName("trigger_values") val triggerValues: List<Int> = emptyList(),
    @SerializedName("urgent_values") val urgentValues: List<Int> = emptyList(),
    val free: Boolean = false,
    @SerializedName("independent_of_total_score") val independentOfTotalScore: Boolean = false,
    val message: String = ""
) : Serializable
