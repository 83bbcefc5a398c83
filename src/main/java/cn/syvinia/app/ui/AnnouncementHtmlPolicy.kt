/*
 * Cleans announcement markup with jsoup's basic safelist, which allows weixin links and drops ftp,
 * and checks outbound link schemes against a small set.
 */
package cn.syvinia.app.ui

import org.jsoup.Jsoup
import org.jsoup.nodes.Entities
import org.jsoup.safety.Safelist

internal object AnnouncementHtmlPolicy {
    private val allowedSchemes = setOf("http", "https", "mailto", "weixin")
    private val safelist = Safelist.basic()
        .addProtocols("a", "href", "weixin")
        .removeProtocols("a", "href", "ftp")

    fun sanitize(contentHtml: String, contentText: String): String {
        val source = contentHtml.trim()
        // Non-blank HTML wins. Otherwise the plain text is escaped and wrapped in one paragraph.
        if (source.isNotEmpty()) return Jsoup.clean(source, safelist)
        return "<p>${Entities.escape(contentText)}</p>"
    }

    fun isAllowedExternalUrl(url: String): Boolean {
        val trimmed = url.trim()
        val separator = trimmed.indexOf(':')
        // Rejects strings with no colon or with a leading one, such as ":x".
        if (separator <= 0) return false
        return trimmed.substring(0, separator).lowercase() in allowedSchemes
    }
}
