/*
 * Collects links from free text that may mix HTML anchors, BBCode url tags and bare addresses, and
 * returns them as label and URL pairs. extract joins every non-null part, runs the three
 * explicit-link patterns first, then blanks those matches out so the bare pattern cannot pick up
 * their URLs again. Each URL passes through normalize, and duplicates by URL keep their first
 * occurrence, so explicit labels win over bare ones.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ZhengduTextLink
import java.net.URLDecoder
import org.jsoup.Jsoup

object TextLinkExtractor {
    /**
     * Group 1 is the href value and group 2 the inner HTML; the lazy body stops at the nearest
     * closing tag so adjacent anchors stay separate.
     */
    private val htmlLink = Regex(
        """<a\s+[^>]*href\s*=\s*["']([^"']+)["'][^>]*>(.*?)</a>""",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    )

    /**
     * Matches [url=target]label[/url]; the target runs up to the first ']' and the label is
     * matched lazily.
     */
    private val bbcodeNamed = Regex(
        """\[url=([^\]]+)](.*?)\[/url]""",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    )
    /**
     * Matches [url]target[/url] with no label; the target cannot contain '[', so it ends at the
     * closing tag.
     */
    private val bbcodePlain = Regex(
        """\[url]([^\[]+)\[/url]""",
        RegexOption.IGNORE_CASE
    )

    // Bare links not inside an attribute: absolute URLs, www./zd.hk hosts and site-relative .htm query paths
    private val bare = Regex(
        """(?<![\"'=])(https?://[^\s<>\]]+|www\.zd\.hk/[^\s<>\]]+|www\.[^\s<>\]]+|zd\.hk/[^\s<>\]]+|/[A-Za-z0-9_\-./]+\.htm\?[^\s<>\]]+)"""
    )

    fun extract(vararg parts: String?): List<ZhengduTextLink> {
        val text = parts.filterNotNull().joinToString("\n")
        val links = mutableListOf<ZhengduTextLink>()

        htmlLink.findAll(text).forEach { match ->
            links += ZhengduTextLink(
                label = cleanLabel(match.groupValues[2], match.groupValues[1]),
                url = normalize(match.groupValues[1])
            )
        }

        bbcodeNamed.findAll(text).forEach { match ->
            links += ZhengduTextLink(
                label = cleanLabel(match.groupValues[2], match.groupValues[1]),
                url = normalize(match.groupValues[1])
            )
        }

        bbcodePlain.findAll(text).forEach { match ->
            val url = normalize(match.groupValues[1])
            links += ZhengduTextLink(label = url, url = url)
        }

        // Matches are replaced with a space rather than removed so the words on either side are
        // not glued into one bare token.
        val withoutExplicitLinks = text
            .replace(htmlLink, " ")
            .replace(bbcodeNamed, " ")
            .replace(bbcodePlain, " ")

        bare.findAll(withoutExplicitLinks).forEach { match ->
            val url = normalize(match.groupValues[1])
            links += ZhengduTextLink(label = url, url = url)
        }

        return links
            .distinctBy { it.url }
    }

    fun normalize(raw: String): String {
        // "&amp;" is unescaped before decoding so query separators survive.
        val value = raw
            .trim()
            .replace("&amp;", "&")

        // URLDecoder throws on malformed escapes such as "%zz"; the undecoded value is kept then,
        // and '+' decodes to a space.
        val decoded = runCatching {
            URLDecoder.decode(value, "UTF-8")
        }.getOrDefault(value)

        val cleaned = decoded.trimEnd(
            '。', '，', '；', '：', '！', '？',
            '.', ',', ';', ':', '!', '?'
        )

        return when {
            cleaned.startsWith("http://") || cleaned.startsWith("https://") -> cleaned
            cleaned.startsWith("/") -> "http://www.zd.hk$cleaned"
            cleaned.startsWith("www.") -> "http://$cleaned"
            cleaned.startsWith("zd.hk/") -> "http://$cleaned"
            else -> cleaned
        }
    }

    /**
     * Jsoup strips tags from the anchor body; a blank result, such as an anchor wrapping only an
     * image, falls back to the normalized target.
     */
    private fun cleanLabel(raw: String, target: String): String {
        val text = Jsoup.parse(raw).text().trim()
        return text.ifBlank {
            normalize(target)
        }
    }
}
