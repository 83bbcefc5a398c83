/*
 * Extracts forum data from fetched HTML with jsoup: thread lists keyed by thread id, the hidden
 * hash values a login form needs, and plain text from post markup. threadPage collects thread
 * links and estimates the page count. threadId and forumId are public helpers that pull a numeric
 * id from a link by trying ordered regex lists.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.AimangThread
import cn.syvinia.app.model.AimangThreadPage
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

object AimangForumHtmlParser {
    data class LoginForm(
        val formhash: String,
        val loginhash: String,
    )

    fun threadPage(html: String, page: Int): AimangThreadPage {
        val doc: Document = Jsoup.parse(html, "https://aimang.net/")
        /**
         * Insertion-ordered map keeps threads in page order and collapses repeated links to one
         * entry per tid.
         */
        val threadMap = linkedMapOf<String, AimangThread>()
        doc.select("a[href]").forEach { link ->
            val href = link.attr("href")
            val tid = threadId(href) ?: return@forEach
            val title = cleanTitle(link)
            // Drops pager links whose text is a bare number or a previous/next label, so they do
            // not become threads.
            if (title.isBlank() || isPaginationNumber(title)) return@forEach
            // Links carrying "ptid=" override an earlier entry for the same thread
            if (!threadMap.containsKey(tid) || href.contains("ptid=", ignoreCase = true)) {
                threadMap[tid] = AimangThread(
                    tid = tid,
                    fid = forumId(href).orEmpty(),
                    title = title,
                )
            }
        }
        return AimangThreadPage(
            page = page,
            totalPage = totalPage(html, page),
            threads = threadMap.values.toList(),
        )
    }

    fun loginForm(html: String): LoginForm {
        val doc: Document = Jsoup.parse(html, "https://aimang.net/")
        val formhash = doc.selectFirst("input[name=formhash]")?.attr("value").orEmpty()
        val form = doc.select("form[action*=loginhash], form[id^=loginform_]").firstOrNull()
        // Prefers the loginhash value in the form action, falls back to the suffix of an id like
        // loginform_abc, and otherwise yields an empty string.
        val loginhash = Regex("""loginhash=([A-Za-z0-9_]+)""").find(form?.attr("action").orEmpty())?.groupValues?.getOrNull(1)
            ?: Regex("""loginform_([A-Za-z0-9_]+)""").find(form?.id().orEmpty())?.groupValues?.getOrNull(1)
            ?: ""
        return LoginForm(formhash = formhash, loginhash = loginhash)
    }

    fun readableText(raw: String): String {
        // Turns br and closing p tags into newlines before parsing, since wholeText keeps line
        // breaks; each line is then trimmed and blank lines dropped.
        val withLineBreaks = raw
            .replace(Regex("""(?i)<br\s*/?>"""), "\n")
            .replace(Regex("""(?i)</p\s*>"""), "\n")
        val text = Jsoup.parse(withLineBreaks).wholeText()
            .replace('\u00A0', ' ')
        return text.lineSequence()
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .joinToString("\n")
            .trim()
    }

    fun threadId(href: String): String? {
        // Patterns are tried in list order, so a link with ptid=5&tid=9 yields 5.
        return tidPatterns.firstNotNullOfOrNull { it.find(href)?.groupValues?.getOrNull(1) }
    }

    fun forumId(href: String): String? {
        return fidPatterns.firstNotNullOfOrNull { it.find(href)?.groupValues?.getOrNull(1) }
    }

    private fun cleanTitle(link: Element): String {
        return link.text().replace(Regex("""\s+"""), " ").trim()
    }

    private fun isPaginationNumber(text: String): Boolean {
        return text.matches(Regex("""\d+""")) || text in setOf("上一页", "下一页")
    }

    private fun totalPage(html: String, currentPage: Int): Int {
        // Scans the whole raw HTML for page=N and takes the largest; e.g. on page 3 with links to
        // page=2 and page=7 the result is 7, and with no such links it is 3.
        val found = Regex("""[?&]page=(\d+)""", RegexOption.IGNORE_CASE)
            .findAll(html)
            .mapNotNull { it.groupValues.getOrNull(1)?.toIntOrNull() }
            .maxOrNull()
        return maxOf(currentPage, found ?: currentPage)
    }

    private val tidPatterns = listOf(
        Regex("""[?&]ptid=(\d+)""", RegexOption.IGNORE_CASE),
        Regex("""[?&]tid=(\d+)""", RegexOption.IGNORE_CASE),
        Regex("""thread-(\d+)""", RegexOption.IGNORE_CASE),
    )

    private val fidPatterns = listOf(
        Regex("""[?&]fid=(\d+)""", RegexOption.IGNORE_CASE),
        Regex("""forum-(\d+)""", RegexOption.IGNORE_CASE),
    )
}
