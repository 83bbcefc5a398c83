/*
 * Holds one answered question with its position, text, chosen value, score and selected option
 * text.
 */
package cn.syvinia.app.model

data class AssessmentAnswer(
    val index: Int = 0,
    val questionId: String = "",
    val questionText: String = "",
    val value: Int = 0,
    val score: Int = 0,
    val selectedText: String = ""
)
