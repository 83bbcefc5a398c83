/*
 * Turns a tutorial detail into display text: blocks builds labelled sections, always a title and a
 * body, plus category, author, date and status only when they are non-blank. editableBody chooses
 * the body text. It prefers the plain-text content, falls back to stripping the HTML content, and
 * drops a leading copy of the title so the title is not shown twice.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.TutorialDetail
import org.jsoup.parser.Parser

object TutorialDetailFormatter {
    fun blocks(detail: TutorialDetail): List<String> {
        val blocks = mutableListOf<String>()
        val title = detail.title.ifBlank { "未命名教程" }
        blocks += "教程名称：\n$title"
        if (!detail.categoryName.isNullOrBlank()) {
            blocks += "分类：${detail.categoryName}"
        }
        if (!detail.publisher.isNullOrBlank()) {
            blocks += "作者：${detail.publisher}"
        }
        if (!detail.date.isNullOrBlank()) {
            blocks += "发布时间：${detail.date}"
        }
        if (!detail.statusText.isNullOrBlank()) {
            blocks += "状态：${detail.statusText}"
        }
        val body = editableBody(detail).ifBlank { "暂无正文。" }
        blocks += "正文：\n$body"
        return blocks
    }

    /**
     * Example: with title "Setup", content "Setup\nStep one" gives "Step one". Content "Setup
     * guide" keeps its title, because only an exact match or the title followed by a newline is
     * removed.
     */
    fun editableBody(detail: TutorialDetail): String {
        val body = normalize(detail.contentText)
            .ifBlank { htmlToText(detail.contentHtml) }
        val title = detail.title.trim()
        return if (title.isNotBlank() && (body == title || body.startsWith(title + "\n"))) {
            body.removePrefix(title).trimStart('\r', '\n', ' ', '\t')
        } else {
            body
        }.trim()
    }

    private fun htmlToText(value: String): String {
        if (value.isBlank()) return ""
        // Script and style blocks go first, contents included, and dot-all lets them span lines.
        // Plain tag stripping would otherwise leave their code behind as text.
        val withoutScripts = value
            .replace(Regex("(?is)<script[^>]*>.*?</script>"), "")
            .replace(Regex("(?is)<style[^>]*>.*?</style>"), "")
        // Closing paragraph tags and br tags become newlines so that line structure survives the
        // tag stripping below.
        val withLineBreaks = withoutScripts
            .replace(Regex("(?i)</p\\s*>"), "\n")
            .replace(Regex("(?i)<br\\s*/?>"), "\n")
        val withoutTags = withLineBreaks.replace(Regex("<[^>]+>"), "")
        // Entities are decoded only after tags are removed, so an encoded "&lt;" stays text.
        // Non-breaking spaces become plain spaces so trim removes them.
        return normalize(Parser.unescapeEntities(withoutTags, false).replace('\u00A0', ' '))
    }

    /**
     * Lone CR and CRLF both become LF before trimming, so the title check in editableBody only
     * needs to look for "\n".
     */
    private fun normalize(value: String): String = value
        .replace("\r\n", "\n")
        .replace('\r', '\n')
        .trim()
}
