/*
 * Bundles one region's channel list with a count that is stored separately rather than computed
 * from it.
 */
package cn.syvinia.app.model

data class TvChannelsResult(
    val region: String = "",
    val count: Int = 0,
    val items: List<TvChannel> = emptyList()
)
