/*
 * One navigation link by URL; enabled defaults true, sort zero.
 */
package cn.syvinia.app.model

data class WebNavigationItem(
    val id: String = "",
    val name: String = "",
    val url: String = "",
    val enabled: Boolean = true,
    val sort: Int = 0
)
