/*
 * Groups featured entries and categories, each defaulting to an empty list.
 */
package cn.syvinia.app.model

data class TopHubHome(
    val featured: List<TopHubFeatured> = emptyList(),
    val categories: List<TopHubCategory> = emptyList()
)
