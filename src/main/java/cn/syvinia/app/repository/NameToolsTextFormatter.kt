/*
 * Builds display text for a name tool result. It returns the normalized full text when present,
 * otherwise a title line (with a default) plus optional source and source-URL lines.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.NameToolResult

object NameToolsTextFormatter {
    fun format(result: NameToolResult): String {
        val full = clean(result.fullText)
        if (full.isNotBlank()) return full
        return buildString {
            appendLine(clean(result.title).ifBlank { "起名查名结果" })
            clean(result.source).takeIf { it.isNotBlank() }?.let { appendLine("数据来源：$it") }
            clean(result.sourceUrl).takeIf { it.isNotBlank() }?.let { appendLine("来源网址：$it") }
        }.trim()
    }

    /**
     * Null becomes empty, carriage returns are removed, runs of horizontal whitespace collapse to
     * one space, three or more newlines shrink to one blank line, and the result is trimmed.
     */
    private fun clean(value: String?): String = (value ?: "")
        .replace("\r", "")
        .replace(Regex("[ \t\u000B\u000C]+"), " ")
        .replace(Regex("\n{3,}"), "\n\n")
        .trim()
}
