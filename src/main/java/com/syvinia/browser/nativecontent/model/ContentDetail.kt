/*
 * Holds one content page with both HTML and text bodies; readCount, previousUrl and nextUrl
 * default to null.
 */
package com.syvinia.browser.nativecontent.model

data class ContentDetail(
    val id: String,
    val title: String,
    val categoryTitle: String,
    val url: String,
    val bodyHtml: String,
    val bodyText: String,
    val publishedAt: String = "",
    val readCount: Int? = null,
    val previousUrl: String? = null,
    val nextUrl: String? = null,
    val sourceType: SourceType
)
