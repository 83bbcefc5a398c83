/*
 * Immutable category record; parentId defaults to null and sortOrder to zero.
 */
package com.syvinia.browser.nativecontent.model

data class ContentCategory(
    val id: String,
    val title: String,
    val type: SourceType,
    val url: String,
    val parentId: String? = null,
    val sortOrder: Int = 0
)
