/*
 * Pairs an integer answer value with its display text, serializable through Java serialization.
 */
package cn.syvinia.app.model

import java.io.Serializable

data class AssessmentOption(val value: Int = 0, val text: String = "") : Serializable
