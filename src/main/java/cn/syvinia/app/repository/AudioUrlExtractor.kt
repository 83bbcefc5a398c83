/*
 * Collects media links from HTML-like text fragments. The fragments are joined, then scanned by
 * anchor, video-block, media-tag, iframe and bare-URL patterns. Each hit's URL is normalized and
 * kept only if it passes the media tests. Every candidate records its match offset and a running
 * scan counter, so sorting puts them in document order, with earlier scans winning ties at the
 * same offset. Duplicates are then dropped case-insensitively, keeping the first one.
 */
package cn.syvinia.app.repository

import java.net.URLDecoder
import kotlin.text.Charsets
import kotlin.text.Regex
import kotlin.text.RegexOption

object AudioUrlExtractor {
    private const val DEFAULT_BASE_URL = ""

    fun extract(vararg parts: String?): List<String> = extractMedia(parts, DEFAULT_BASE_URL).map { it.url }

    fun extractMedia(parts: Array<out String?>, baseUrl: String): List<ForumMediaItem> {
        val source = parts.filterNotNull().joinToString("\n")
        val candidates = mutableListOf<MediaCandidate>()
        // The counter is shared by all five scans and advances on every match, even rejected ones,
        // so it only breaks ties between candidates with the same offset.
        var sequence = 0
        anchorTag.findAll(source).forEach { anchor ->
            val inner = anchor.groupValues[2]
            // The anchor prefers the src of the first audio, video or source tag inside it, and
            // falls back to its own href.
            val src = mediaTag.find(inner)?.let { attribute(it.groupValues[2], "src") }.orEmpty()
                .ifBlank { attribute(anchor.groupValues[1], "href") }
            addCandidate(candidates, anchor.range.first, sequence, src, plainText(inner), baseUrl)
            sequence++
        }
        videoBlock.findAll(source).forEach { block ->
            val attrs = block.groupValues[1]
            val nested = mediaTag.find(block.groupValues[2])
            // The video's own src wins over a nested source tag. The same tag is found again by
            // the media-tag scan at the same offset with a higher counter, so this candidate is
            // kept and that one is dropped as a duplicate.
            val src = attribute(attrs, "src").ifBlank { nested?.let { attribute(it.groupValues[2], "src") }.orEmpty() }
            addCandidate(candidates, block.range.first, sequence, src, titleFromAttrs(attrs, true), baseUrl)
            sequence++
        }
        mediaTag.findAll(source).forEach { match ->
            val tag = match.groupValues[1]
            val attrs = match.groupValues[2]
            addCandidate(candidates, match.range.first, sequence, attribute(attrs, "src"), titleFromAttrs(attrs, tag.equals("video", true)), baseUrl)
            sequence++
        }
        iframeTag.findAll(source).forEach { match ->
            val attrs = match.groupValues[1]
            addCandidate(candidates, match.range.first, sequence, attribute(attrs, "src"), titleFromAttrs(attrs, false), baseUrl)
            sequence++
        }
        urlLike.findAll(source).forEach { match ->
            addCandidate(candidates, match.range.first, sequence, match.value, "", baseUrl)
            sequence++
        }
        val seen = linkedSetOf<String>()
        val result = mutableListOf<ForumMediaItem>()
        // Example: candidates at (offset 10, seq 4) and (offset 10, seq 7) with the same URL in
        // different case keep only seq 4.
        candidates.sortedWith(compareBy<MediaCandidate> { it.index }.thenBy { it.sequence }).forEach { candidate ->
            if (seen.add(candidate.url.lowercase())) {
                // Untitled items take their 1-based position among kept items, so a third kept
                // item with no title is named "3".
                result += ForumMediaItem(candidate.title.ifBlank { "${result.size + 1}" }, candidate.url)
            }
        }
        return result
    }

    fun normalize(raw: String, baseUrl: String = DEFAULT_BASE_URL): String {
        var value = decodeHtml(raw).trim().trimEnd(*charArrayOf())
        // When the value has a player.asp?url= parameter, the decoded parameter replaces the whole
        // value. A malformed percent escape makes URLDecoder throw, and then the still-encoded
        // text is used.
        playerUrl.find(value)?.groupValues?.getOrNull(1)?.let { encoded ->
            value = try {
                URLDecoder.decode(encoded, Charsets.UTF_8.name())
            } catch (e: IllegalArgumentException) {
                encoded
            }
        }
        // Literal spaces are escaped so the result stays a single usable URL.
        value = value.replace(" ", "%20")
        value = when {
            // Absolute http or https URLs pass through unchanged, with the scheme checked
            // case-insensitively.
            value.startsWith("http://", true) || value.startsWith("https://", true) -> value
            value.startsWith("", true) -> "https://$value"
            value.startsWith("/") -> baseUrl.trimEnd(*charArrayOf()) + value
            value.isBlank() -> ""
            else -> baseUrl.trimEnd(*charArrayOf()) + "/" + value.trimStart(*charArrayOf())
        }
        return value
    }

    // Keeps only URLs that look like media files or forum audio/video attachments.
    private fun addCandidate(
        candidates: MutableList<MediaCandidate>,
        index: Int,
        sequence: Int,
        rawUrl: String,
        title: String,
        baseUrl: String,
    ) {
        val url = normalize(rawUrl, baseUrl)
        // Blank results are rejected before the media tests.
        if (url.isNotBlank() && (mediaExtension.containsMatchIn(url) || tatansAttachment.containsMatchIn(url))) {
            candidates += MediaCandidate(index, sequence, plainText(title), url)
        }
    }

    /**
     * Uses the first non-blank capture group of a case-insensitive match on the escaped attribute
     * name. The value is then entity-decoded and trimmed, and it is empty when nothing matches.
     */
    private fun attribute(attrs: String, name: String): String {
        val value = Regex("" + Regex.escape(name) + "", RegexOption.IGNORE_CASE)
            .find(attrs)
            ?.groupValues
            ?.drop(1)
            ?.firstOrNull { it.isNotBlank() }
            .orEmpty()
        return decodeHtml(value).trim()
    }

    private fun titleFromAttrs(attrs: String, allowPoster: Boolean): String {
        // aria-label takes precedence over title.
        val title = attribute(attrs, "aria-label").ifBlank { attribute(attrs, "title") }
        if (title.isNotBlank()) return plainText(title)
        if (!allowPoster) return ""
        val poster = attribute(attrs, "poster")
        // A poster is used as a title only for video tags, and only when it does not start like a
        // link (http or /).
        return if (poster.isBlank() || poster.startsWith("http", true) || poster.startsWith("/") || Regex("", RegexOption.IGNORE_CASE).containsMatchIn(poster)) {
            ""
        } else {
            plainText(poster)
        }
    }

    private fun plainText(value: String): String = decodeHtml(value.replace(Regex(""), " ")).replace(Regex(""), " ").trim()

    /**
     * Replacements ignore case and run in the listed order.
     */
    private fun decodeHtml(value: String): String = value
        .replace("", "&", ignoreCase = true)
        .replace("&quot;", "\"", ignoreCase = true)
        .replace("&#039;", "'", ignoreCase = true)
        .replace("", "<", ignoreCase = true)
        .replace("", ">", ignoreCase = true)

    /**
     * index is the offset in the joined source, and sequence is the shared scan counter used as
     * the tie-breaker.
     */
    private data class MediaCandidate(
        val index: Int,
        val sequence: Int,
        val title: String,
        val url: String,
    )

    /**
     * The lazy body stops at the first closing video tag. Group 1 holds the attributes and group 2
     * the inner markup.
     */
    private val videoBlock = Regex("""<video\b([^>]*)>([\s\S]*?)</video>""", RegexOption.IGNORE_CASE)
    private val anchorTag = Regex("", RegexOption.IGNORE_CASE)
    /**
     * Group 1 is the tag name and group 2 its attribute text.
     */
    private val mediaTag = Regex("""<(audio|video|source)\b([^>]*)>""", RegexOption.IGNORE_CASE)
    private val iframeTag = Regex("""<iframe\b([^>]*)>""", RegexOption.IGNORE_CASE)
    private val urlLike = Regex("", RegexOption.IGNORE_CASE)
    /**
     * The captured parameter ends at a quote, whitespace or angle bracket.
     */
    private val playerUrl = Regex("""player\.asp\?url=([^'"\s<>]+)""", RegexOption.IGNORE_CASE)
    private val mediaExtension = Regex("", RegexOption.IGNORE_CASE)
    /**
     * This matches attachment URLs whose name parameter begins with audio/ or video/, which lets
     * links without a file extension through.
     */
    private val tatansAttachment = Regex("""/common/show_img\?[^\s]*\bname=(?:audio|video)/""", RegexOption.IGNORE_CASE)
}
