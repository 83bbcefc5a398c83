/*
 * Category grouping navigation items; every field has a default, and enabled starts true.
 */
package cn.syvinia.app.model

data class WebNavigationCategory(
    val id: String = "",
    val name: String = "",
    val enabled: Boolean = true,
    val sort: Int = 0,
    val items: List<WebNavigationItem> = emptyList()
)
