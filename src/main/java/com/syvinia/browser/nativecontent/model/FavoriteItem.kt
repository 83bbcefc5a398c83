/*
 * All five fields are required, with savedAt stored as a Long.
 */
package com.syvinia.browser.nativecontent.model

data class FavoriteItem(
    val url: String,
    val title: String,
    val categoryTitle: String,
    val savedAt: Long,
    val sourceType: SourceType
)
