/*
 * Describes a named clothing scenario with a formula, tips and things to avoid.
 */
package cn.syvinia.app.model

data class ClothingScenario(
    val id: String = "",
    val name: String = "",
    val formula: String = "",
    val tips: List<String> = emptyList(),
    val avoid: List<String> = emptyList()
)
