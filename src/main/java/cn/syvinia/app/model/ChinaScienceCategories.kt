/*
 * Wraps a list of categories; items defaults to empty, not null.
 */
package cn.syvinia.app.model

data class ChinaScienceCategories(
    val items: List<ChinaScienceCategory> = emptyList()
)
