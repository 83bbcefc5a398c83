/*
 * Describes one selectable trial difficulty by id, name and description.
 */
package cn.syvinia.app.model

data class FarmTrialDifficulty(
    val id: String = "",
    val name: String = "",
    val description: String = "",
)
