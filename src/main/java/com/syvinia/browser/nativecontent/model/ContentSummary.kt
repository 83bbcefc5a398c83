/*
 * Lighter record than ContentDetail, holding a summary string instead of bodies; readCount
 * defaults to null.
 */
package com.syvinia.browser.nativecontent.model

data class ContentSummary(
    val id: String,
    val title: String,
    val summary: String,
    val categoryTitle: String,
    val url: String,
    val publishedAt: String = "",
    val readCount: Int? = null,
    val sourceType: SourceType
)
