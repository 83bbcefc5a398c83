/*
 * Builds display text from a zodiac tool result: its cleaned full text if any, otherwise a title
 * line plus optional source and URL lines.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ZodiacToolResult

object ZodiacToolsTextFormatter {
    fun format(result: ZodiacToolResult): String {
        val fullText = clean(result.fullText)
        if (fullText.isNotBlank()) return fullText

        return buildList {
            add(clean(result.title).ifBlank { "生肖星座结果" })
            clean(result.source).takeIf { it.isNotBlank() }?.let { add("数据来源：$it") }
            clean(result.sourceUrl).takeIf { it.isNotBlank() }?.let { add("来源网址：$it") }
        }.joinToString("\n").trim()
    }

    /**
     * Null becomes empty, carriage returns are dropped, runs of spaces or tabs shrink to one
     * space, and three or more newlines shrink to one blank line.
     */
    private fun clean(value: String?): String = value.orEmpty()
        .replace("\r", "")
        .replace(Regex("[ \\t\\f\\u000B]+"), " ")
        .replace(Regex("\\n{3,}"), "\n\n")
        .trim()
}
