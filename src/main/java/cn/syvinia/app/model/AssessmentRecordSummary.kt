/*
 * Summarizes one saved assessment record for listing.
 */
package cn.syvinia.app.model

data class AssessmentRecordSummary(
    val recordId: String = "",
    val scaleId: String = "",
    val scaleName: String = "",
    val createdAt: String = "",
    val riskLevel: String = ""
) {
    /**
     * Uses the scale's default name when scaleName is blank, and cuts createdAt at the first space
     * or 'T' to keep its date part.
     */
    val spokenTitle: String get() = listOf(
        scaleName.ifBlank { AssessmentScalePolicy.defaultName(scaleId) },
        createdAt.substringBefore(' ').substringBefore('T'),
        riskLevel
    ).filter { it.isNotBlank() }.joinToString("，")
}
