/*
 * Holds one parent's care and overprotection scores with their maximums, a completion flag and a
 * style label.
 */
package cn.syvinia.app.model

import java.io.Serializable

data class AssessmentParentResult(
    val completed: Boolean = false,
    val care: Int = 0,
    val careMax: Int = 0,
    val overprotection: Int = 0,
    val overprotectionMax: Int = 0,
    val style: String = "",
) : Serializable
