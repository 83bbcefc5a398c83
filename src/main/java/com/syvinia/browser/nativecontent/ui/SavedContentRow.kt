/*
 * Holds one saved entry's link, titles, timestamp and source type for list rows.
 */
package com.syvinia.browser.nativecontent.ui

import com.syvinia.browser.nativecontent.model.SourceType

data class SavedContentRow(
    val url: String,
    val title: String,
    val categoryTitle: String,
    val timestamp: Long,
    val sourceType: SourceType,
)
