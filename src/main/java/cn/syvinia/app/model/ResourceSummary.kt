/*
 * Describes one listed resource entry; by default, missing fields are empty strings or false.
 */
package cn.syvinia.app.model

data class ResourceSummary(
    val id: String = "",
    val title: String = "",
    val excerpt: String = "",
    val subcategory: String = "",
    val subcategoryId: String = "",
    val url: String = "",
    val isTop: Boolean = false
)
