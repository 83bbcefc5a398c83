package cn.syvinia.app.repository

import cn.syvinia.app.model.ForumTextLink
import org.jsoup.Jsoup
import java.net.URLDecoder
import kotlin.text.Charsets
import kotlin.text.Regex
import kotlin.text.RegexOption

object BaoyiTextLinkExtractor {
    fun extract(vararg parts: String?): List<ForumTextLink> {
        // The newline separator stops a bare URL from running from one part into the next.
        val text = parts.filterNotNull().joinToString("\n")
        val links = mutableListOf<ForumTextLink>()

        htmlLink.findAll(text).forEach { match ->
            links += ForumTextLink(cleanLabel(match.groupValues[2], match.groupValues[1]), normalize(match.groupValues[1]))
        }
        bbcodeNamed.findAll(text).forEach { match ->
            links += ForumTextLink(cleanLabel(match.groupValues[2], match.groupValues[1]), normalize(match.groupValues[1]))
        }
        bbcodePlain.findAll(text).forEach { match ->
            links += ForumTextLink(normalize(match.groupValues[1]), normalize(match.groupValues[1]))
        }

        // Remove markup links first so their targets are not picked up again as bare links
        val stripped = text
            .replace(htmlLink, " ")
            .replace(bbcodeNamed, " ")
            .replace(bbcodePlain, " ")

        bare.findAll(stripped).forEach { match ->
            val url = normalize(match.groupValues[1])
            links += ForumTextLink(url, url)
        }

        // Keep the first link for each distinct URL
        val seen = mutableSetOf<String>()
        // Filtering on the URL keeps the first entry, so markup links (HTML, then [url=], then
        // [url]) win over bare copies with the same target.
        return links.filter { seen.add(it.url) }
    }

    fun normalize(raw: String): String {
        var value = raw.trim().replace("&amp;", "&")
        value = runCatching {
            // A malformed '%' escape throws here, so the raw value is kept; a '+' becomes a space.
            URLDecoder.decode(value, Charsets.UTF_8.name())
        }.getOrDefault(value)
        value = value.trimEnd('。', '，', '；', '：', '！', '？', '.', ',', ';', ':', '!', '?')
        // Complete relative and scheme-less links to absolute forum URLs
        if (!value.startsWith("http://") && !value.startsWith("https://")) {
            value = when {
                value.startsWith("/") -> "http://bbs.abm365.cn$value"
                value.startsWith("www.") -> "http://$value"
                value.startsWith("bbs.abm365.cn/") -> "http://$value"
                else -> value
            }
        }
        return value
    }

    private fun cleanLabel(raw: String, target: String): String {
        val text = Jsoup.parse(raw).text().trim()
        // Blank anchor text, such as an image-only anchor, falls back to the normalized target.
        return text.ifBlank { normalize(target) }
    }

    private val htmlLink = Regex(
        pattern = """<a\s+[^>]*href\s*=\s*["']([^"']+)["'][^>]*>(.*?)</a>""",
        options = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
    )

    private val bbcodeNamed = Regex(
        pattern = """\[url=([^\]]+)](.*?)\[/url]""",
        options = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
    )

    private val bbcodePlain = Regex("""\[url]([^\[]+)\[/url]""", RegexOption.IGNORE_CASE)

    // Lookbehind skips URLs that sit inside quoted attributes or after '='; relative paths
    // must not follow a Latin letter, digit, '_' or '/', as in "and/or" or "2024/01/02".
    private val bare = Regex(
        pattern = """(?<![\"'=])(https?://[^\s<>\]]+|www\.[^\s<>\]]+|bbs\.abm365\.cn/[^\s<>\]]+|(?<![A-Za-z0-9_/])/[A-Za-z0-9_\-./]+(?:\?[^\s<>\]]*)?)""",
    )
}
