/*
 * One catalog group, with code and label, listing its child sources.
 */
package cn.syvinia.app.repository

data class GlobalSearchCatalogGroup(
    val code: String,
    val label: String,
    val children: List<GlobalSearchCatalogSource>
)
