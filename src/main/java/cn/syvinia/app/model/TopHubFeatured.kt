/*
 * Pairs a hashid string with a name for one featured entry.
 */
package cn.syvinia.app.model

data class TopHubFeatured(
    val hashid: String = "",
    val name: String = ""
)
