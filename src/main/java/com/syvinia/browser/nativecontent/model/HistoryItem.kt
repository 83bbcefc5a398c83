/*
 * Same shape as FavoriteItem, but visitedAt replaces savedAt; no defaults.
 */
package com.syvinia.browser.nativecontent.model

data class HistoryItem(
    val url: String,
    val title: String,
    val categoryTitle: String,
    val visitedAt: Long,
    val sourceType: SourceType
)
