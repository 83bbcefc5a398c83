/*
 * Supplies the fixed three portal sections shown on the home screen, each with a source type, an
 * entry URL and a sort order; a new list is built on every call.
 */
package com.syvinia.browser.nativecontent.data

import com.syvinia.browser.nativecontent.model.ContentCategory
import com.syvinia.browser.nativecontent.model.SourceType

object StaticContentSources {
    fun homeCategories(): List<ContentCategory> = listOf(
        ContentCategory("news", "", SourceType.NEWS, "https://portal.example/wap/news/index.asp", sortOrder = 1),
        ContentCategory("dream", "", SourceType.DREAM, "https://portal.example/wap/zgjm/index.asp", sortOrder = 2),
        ContentCategory("general", "", SourceType.GENERAL, "https://portal.example/wap", sortOrder = 3)
    )
}
