/*
 * One safety signal tied to a question; questionId is read from the JSON key question_id.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class AssessmentSafetySignal(
    val code: String = "",
    @SerializedName("question_id") val questionId: Int = 0,
    val level: String = "",
    val message: String = ""
)
