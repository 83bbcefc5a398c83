/*
 * Holds one labeled dimension result, with every numeric field null when absent.
 */
package cn.syvinia.app.model

data class AssessmentDimensionScore(
    val label: String = "",
    val score: Double? = null,
    val count: Int? = null,
    val average: Double? = null,
)
