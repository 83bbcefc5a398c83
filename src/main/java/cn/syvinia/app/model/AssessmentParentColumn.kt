/*
 * Each parent's wireName matches the key AssessmentParentAnswersCodec writes in its JSON.
 */
package cn.syvinia.app.model

enum class AssessmentParentColumn(
    val wireName: String,
    val spokenName: String,
) {
    FATHER("father", "父亲"),
    MOTHER("mother", "母亲"),
}
