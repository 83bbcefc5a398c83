/*
 * Carries the inputs of a clothing advice request; every field is a string that defaults to empty.
 */
package cn.syvinia.app.model

data class ClothingAiAdviceRequest(
    val resultText: String = "",
    val query: String = "",
    val category: String = "",
    val scene: String = "",
    val weather: String = "",
    val temperature: String = "",
    val style: String = "",
    val gender: String = ""
)
