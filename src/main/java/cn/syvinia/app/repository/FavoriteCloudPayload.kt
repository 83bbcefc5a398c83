package cn.syvinia.app.repository

/**
 * Plain string record of one favorite entry; tags is a single string that defaults to empty.
 */
data class FavoriteCloudPayload(
    val itemKey: String,
    val title: String,
    val url: String,
    val routeName: String,
    val routeParams: String,
    val itemType: String,
    val itemId: String,
    val source: String,
    val tags: String = ""
)
