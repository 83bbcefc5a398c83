/*
 * Holds a reward option's id, name and description, each defaulting to empty.
 */
package cn.syvinia.app.model

data class FarmExploreRewardOption(
    val id: String = "",
    val name: String = "",
    val description: String = ""
)
