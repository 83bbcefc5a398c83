/*
 * Holds an answer's value and text; unlike AssessmentOption, the value may be null.
 */
package cn.syvinia.app.model

import java.io.Serializable

data class AssessmentParentAnswerValue(
    val value: Int? = null,
    val text: String = "",
) : Serializable
