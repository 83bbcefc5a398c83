/*
 * Turns downloaded portal HTML into list summaries and article details using Jsoup. Both entry
 * points parse with the page URL as the base, then strip scripts, styles, iframes, and navigation,
 * footer and ad blocks through cleanup. Text and links are read only from what remains. Link URLs
 * are resolved through UrlNormalizer, and ids are derived from the resolved URL.
 */
package com.syvinia.browser.nativecontent.data

import com.syvinia.browser.nativecontent.model.ContentDetail
import com.syvinia.browser.nativecontent.model.ContentSummary
import com.syvinia.browser.nativecontent.model.SourceType
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

class LegacyPageParser {
    fun parseList(
        html: String,
        pageUrl: String,
        sourceType: SourceType,
        categoryTitle: String
    ): List<ContentSummary> {
        val doc = Jsoup.parse(html, pageUrl)
        doc.cleanup()

        // Because a[href] alone matches every link, the selector yields all links that carry an
        // href. distinctBy then keeps the first summary for each URL, and at most 80 summaries are
        // returned.
        return doc.select("li a[href], .main a[href], .list a[href], a[href]")
            .mapNotNull { link ->
                val title = link.text().trim()
                val url = UrlNormalizer.normalize(link.attr("href"), pageUrl)
                // Drops titles shorter than two characters, blank or javascript: URLs
                // (UrlNormalizer returns an empty string for the latter), and navigation labels.
                if (title.length < 2 || url.isBlank() || url.startsWith("javascript:") || isNavigationTitle(title)) {
                    return@mapNotNull null
                }
                val container = link.nearestUsefulContainer()
                ContentSummary(
                    id = url.stableId(),
                    title = title,
                    summary = container.select("").firstOrNull()?.text()?.trim().orEmpty(),
                    categoryTitle = categoryTitle,
                    url = url,
                    readCount = container.text().extractReadCount(),
                    sourceType = sourceType
                )
            }
            .distinctBy { it.url }
            .take(80)
    }

    fun parseDetail(
        html: String,
        pageUrl: String,
        sourceType: SourceType,
        categoryTitle: String
    ): ContentDetail {
        val doc = Jsoup.parse(html, pageUrl)
        doc.cleanup()

        // The title falls back from the first h1, h2 or .title element to the document title, then
        // to the page URL when both are blank.
        val title = doc.selectFirst("h1,h2,.title")?.text()?.trim()?.takeIf { it.isNotBlank() }
            ?: doc.title().trim().ifBlank { pageUrl }
        // Uses the first content-like container, or the whole body if none exists; its HTML and
        // trimmed text become the article body.
        val articleElement = doc.selectFirst(".content,.article,.main,#content,#main") ?: doc.body()
        val contentHtml = articleElement.html()
        val contentText = articleElement.text().trim()
        // Date and read count are searched in the full body text rather than just the article
        // element, so metadata outside the container is still found.
        val sourceText = doc.body().text()

        return ContentDetail(
            id = pageUrl.stableId(),
            title = title,
            categoryTitle = categoryTitle,
            url = pageUrl,
            bodyHtml = contentHtml,
            bodyText = contentText,
            publishedAt = sourceText.extractDate(),
            readCount = sourceText.extractReadCount(),
            previousUrl = doc.findLinkByText("", pageUrl),
            nextUrl = doc.findLinkByText("", pageUrl),
            sourceType = sourceType
        )
    }

    private fun Document.cleanup() {
        // Removes elements whose class or id contains the word ad or ads in any letter case, such
        // as "top-ad" or "ads_box", but not "header" or "shadow". The regex requires a non-letter
        // or a string boundary on both sides of the word.
        select("script,style,iframe,.nav,.top,.foot,.footer,.gg,.guanggao,[class~=(?i)(^|[^a-z])ads?($|[^a-z])],[id~=(?i)(^|[^a-z])ads?($|[^a-z])]").remove()
    }

    private fun Element.nearestUsefulContainer(): Element = parents()
        .firstOrNull { it.`is`("") }
        ?: this

    private fun isNavigationTitle(title: String): Boolean {
        val blocked = setOf("", "", "", "", "", "", "")
        return blocked.contains(title)
    }

    private fun String.extractReadCount(): Int? {
        val match = Regex("").find(this) ?: return null
        return match.groupValues[2].toIntOrNull()
    }

    private fun String.extractDate(): String = Regex("").find(this)?.value.orEmpty()

    private fun Document.findLinkByText(text: String, pageUrl: String): String? =
        select("a[href]").firstOrNull { it.text().contains(text) }?.attr("href")?.let {
            UrlNormalizer.normalize(it, pageUrl)
        }

    /**
     * Lowercases and trims the URL, so URLs that differ only in letter case share one id.
     */
    private fun String.stableId(): String = lowercase().trim()
}
