/*
 * Holds an optional AssessmentParentResult for each parent; either side may be null.
 */
package cn.syvinia.app.model

import java.io.Serializable

data class AssessmentParentDimensions(
    val father: AssessmentParentResult? = null,
    val mother: AssessmentParentResult? = null,
) : Serializable
