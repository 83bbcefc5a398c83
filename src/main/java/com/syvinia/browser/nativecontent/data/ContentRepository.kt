/*
 * Defines the content operations the native views call: fixed home and per-type category lists
 * returned directly, plus list, search and detail lookups wrapped in Result so failures arrive as
 * values rather than exceptions.
 */
package com.syvinia.browser.nativecontent.data

import com.syvinia.browser.nativecontent.model.ContentCategory
import com.syvinia.browser.nativecontent.model.ContentDetail
import com.syvinia.browser.nativecontent.model.ContentSummary
import com.syvinia.browser.nativecontent.model.SourceType

interface ContentRepository {
    fun getHomeSections(): List<ContentCategory>
    fun getCategories(type: SourceType): List<ContentCategory>
    fun getContentList(category: ContentCategory, page: Int = 1): Result<List<ContentSummary>>
    fun search(query: String, page: Int = 1): Result<List<ContentSummary>>
    fun getContentDetail(url: String, sourceType: SourceType, categoryTitle: String): Result<ContentDetail>
}
