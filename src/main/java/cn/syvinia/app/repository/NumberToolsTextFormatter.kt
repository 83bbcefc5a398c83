/*
 * Builds display text for a number tool result. It returns the normalized full text when present,
 * otherwise a title (with a default), an optional source line and an optional disclaimer.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.NumberToolResult

object NumberToolsTextFormatter {
    fun format(result: NumberToolResult): String {
        val full = clean(result.fullText)
        if (full.isNotBlank()) return full
        return buildList {
            add(clean(result.title).ifBlank { "数字号码结果" })
            clean(result.source).takeIf { it.isNotBlank() }?.let { add("数据来源：$it") }
            // The empty entry becomes a blank line after joining, which separates the disclaimer
            // from the lines above.
            clean(result.disclaimer).takeIf { it.isNotBlank() }?.let {
                add("")
                add(it)
            }
        }.joinToString("\n").trim()
    }

    private fun clean(value: String?): String = (value ?: "")
        .replace("\r", "")
        .replace(Regex("[ \t\u000B\u000C]+"), " ")
        .replace(Regex("\n{3,}"), "\n\n")
        .trim()
}
