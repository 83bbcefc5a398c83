/*
 * Pairs a numeric category id with its name, defaulting to 0 and empty.
 */
package cn.syvinia.app.model

data class TopHubCategory(
    val id: Int = 0,
    val name: String = ""
)
