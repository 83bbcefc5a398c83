/*
 * Collects links from several text fragments: HTML anchors first, labelled with their tag-stripped
 * text, then bare http or www URLs elsewhere, each normalized and deduplicated by URL.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ForumTextLink

import org.jsoup.Jsoup

object JobTextLinkExtractor {
    private val htmlLink = Regex("""<a\s+[^>]*href\s*=\s*["']([^"']+)["'][^>]*>(.*?)</a>""", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
    /**
     * The lookbehind skips URLs right after a quote or equals sign, such as attribute values.
     */
    private val bare = Regex("""(?<![\"'=])(https?://[^\s<>\]]+|www\.[^\s<>\]]+)""")

    fun extract(vararg parts: String?): List<ForumTextLink> {
        val joined = parts.filterNotNull().joinToString("\n")
        val result = mutableListOf<ForumTextLink>()
        htmlLink.findAll(joined).forEach { match ->
            val url = normalize(match.groupValues[1])
            result.add(ForumTextLink(cleanLabel(match.groupValues[2], url), url))
        }

        // Removing anchors stops their label text from being matched again as bare URLs.
        val withoutAnchors = htmlLink.replace(joined, " ")
        bare.findAll(withoutAnchors).forEach { match ->
            val url = normalize(match.groupValues[1])
            result.add(ForumTextLink(url, url))
        }
        // distinctBy keeps the first occurrence, so an anchor's label wins over a bare copy.
        return result.distinctBy { it.url }
    }

    private fun normalize(raw: String): String {
        var url = raw.trim().replace("&amp;", "&").trimEnd('。', '，', '；', '：', '！', '？', '.', ',', ';', ':', '!', '?')
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("tel:")) {
            url = when {
                url.startsWith("/") -> "https://app.example$url"
                url.startsWith("www.") -> "https://$url"
                else -> url
            }
        }
        return url
    }

    private fun cleanLabel(raw: String, fallback: String): String {
        val text = Jsoup.parse(raw).text().trim()
        return text.ifBlank { fallback }
    }
}
