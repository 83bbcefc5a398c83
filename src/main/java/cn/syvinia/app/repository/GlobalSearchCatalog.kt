/*
 * Versioned search catalog with grouped sources plus ungrouped standalone sources.
 */
package cn.syvinia.app.repository

data class GlobalSearchCatalog(
    val version: Int,
    val groups: List<GlobalSearchCatalogGroup>,
    val standalone: List<GlobalSearchCatalogSource>
)
