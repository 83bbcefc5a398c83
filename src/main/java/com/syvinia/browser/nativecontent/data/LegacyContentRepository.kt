/*
 * Implements the repository by building portal page URLs, downloading them through
 * LegacyPageDataSource and handing the HTML to LegacyPageParser. Category lists come from
 * StaticContentSources without any I/O. List, search and detail calls each fetch exactly one page,
 * and mapCatching turns a parser exception into a failed Result, the same way a load failure is
 * reported.
 */
package com.syvinia.browser.nativecontent.data

import com.syvinia.browser.nativecontent.model.ContentCategory
import com.syvinia.browser.nativecontent.model.ContentDetail
import com.syvinia.browser.nativecontent.model.ContentSummary
import com.syvinia.browser.nativecontent.model.SourceType
import java.net.URLEncoder

class LegacyContentRepository(
    private val dataSource: LegacyPageDataSource = LegacyPageDataSource(),
    private val parser: LegacyPageParser = LegacyPageParser()
) : ContentRepository {
    override fun getHomeSections(): List<ContentCategory> = StaticContentSources.homeCategories()

    override fun getCategories(type: SourceType): List<ContentCategory> = StaticContentSources.homeCategories()
        .filter { it.type == type }

    override fun getContentList(category: ContentCategory, page: Int): Result<List<ContentSummary>> {
        // Page 1 or lower uses the category URL unchanged; page 3 of .../news/index.asp becomes
        // .../news/index.asp?page=3.
        val url = if (page <= 1) category.url else appendPage(category.url, page)
        return dataSource.load(url).mapCatching { html -> parser.parseList(html, url, category.type, category.title) }
    }

    override fun search(query: String, page: Int): Result<List<ContentSummary>> {
        val normalized = query.trim()
        // Blank or whitespace-only queries return an empty success without any request.
        if (normalized.isEmpty()) return Result.success(emptyList())
        // The query is percent-encoded from its GBK bytes, so non-ASCII characters produce
        // GBK-based escapes.
        val encoded = URLEncoder.encode(normalized, "GBK")
        val url = "https://portal.example/wap/soso/index.asp?soso=$encoded".let { if (page <= 1) it else appendPage(it, page) }
        return dataSource.load(url).mapCatching { html -> parser.parseList(html, url, SourceType.GENERAL, "") }
    }

    override fun getContentDetail(
        url: String,
        sourceType: SourceType,
        categoryTitle: String
    ): Result<ContentDetail> {
        val normalizedUrl = UrlNormalizer.normalize(url)
        return dataSource.load(normalizedUrl).mapCatching { html ->
            parser.parseDetail(html, normalizedUrl, sourceType, categoryTitle)
        }
    }

    private fun appendPage(url: String, page: Int): String {
        // Picks & when a query already exists, so the search URL with ?soso=... gets &page=2
        // rather than a second ?.
        val separator = if (url.contains("?")) "&" else "?"
        return "$url${separator}page=$page"
    }
}
