/*
 * Holds one saved favorite; every field has a default, and only cloudItemKeys can be reassigned
 * after construction.
 */
package cn.syvinia.app.model

data class FavoriteItem(
    val kind: String = "",
    val source: String = "",
    val id: String = "",
    val title: String = "",
    val subtitle: String = "",
    val url: String = "",
    val routeParams: String? = null,
    val tags: List<String> = emptyList(),
    val createdAt: Long = 0L,
    val lastOpenedAt: Long = 0L,
    var cloudItemKeys: List<String> = emptyList(),
)
