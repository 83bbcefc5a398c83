/*
 * Renders prompt library items, both catalogue entries and the user's own, as labelled plain text.
 * The detail builders write into a StringBuilder through private helpers that skip blank fields,
 * then trim the result. copyText returns only the trimmed prompt body.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.PromptLibraryItem
import cn.syvinia.app.model.PromptLibraryUserItem

object PromptLibraryTextFormatter {
    fun detail(item: PromptLibraryItem): String {
        return buildString {
            // Only when both id and title are blank is the item treated as missing; a blank id
            // with a title still renders in full.
            if (item.id.isBlank() && item.title.isBlank()) {
                append("提示词不存在。")
            } else {
                appendLine("标题：${item.title.ifBlank { "未命名提示词" }}")
                appendLine("分类：${item.categoryName.ifBlank { "未分类" }}")
                appendOptional("场景", item.scene)
                appendOptional("难度", item.difficulty)
                appendOptionalList("标签", item.tags)
                appendLine()
                appendLine("提示词：")
                appendLine(item.prompt.ifBlank { "暂无提示词内容。" })
                appendOptionalBlock("示例", item.example)
                appendOptionalBlock("使用提示", item.tips)
                appendOptionalBlock("注意事项", item.notice)
            }
        }.trim()
    }

    /**
     * Shows fewer fields than detail (no difficulty, tags or example), and uses the same fallback
     * text for a blank title and a blank category.
     */
    fun userDetail(item: PromptLibraryUserItem): String {
        return buildString {
            if (item.id.isBlank() && item.title.isBlank()) {
                append("未找到我的提示词。")
            } else {
                appendLine("标题：${item.title.ifBlank { "我的提示词" }}")
                appendLine("分类：${item.categoryName.ifBlank { "我的提示词" }}")
                appendOptional("场景", item.scene)
                appendLine()
                appendLine("提示词：")
                appendLine(item.prompt.ifBlank { "暂无提示词内容。" })
                appendOptionalBlock("使用提示", item.tips)
                appendOptionalBlock("注意事项", item.notice)
            }
        }.trim()
    }

    fun copyText(item: PromptLibraryItem): String = item.prompt.trim()

    fun copyText(item: PromptLibraryUserItem): String = item.prompt.trim()

    private fun StringBuilder.appendOptional(label: String, value: String) {
        if (value.isNotBlank()) appendLine("$label：$value")
    }

    /**
     * Entries are trimmed and blanks dropped, so tags " a ", "" and "b" yield one line joining a
     * and b; if none remain, no line is written.
     */
    private fun StringBuilder.appendOptionalList(label: String, value: List<String>) {
        val items = value.map { it.trim() }.filter { it.isNotBlank() }
        if (items.isNotEmpty()) appendLine("$label：${items.joinToString("、")}")
    }

    /**
     * Unlike appendOptional, the value is trimmed and placed under its heading after an empty
     * line.
     */
    private fun StringBuilder.appendOptionalBlock(label: String, value: String) {
        if (value.isNotBlank()) {
            appendLine()
            appendLine("$label：")
            appendLine(value.trim())
        }
    }
}
