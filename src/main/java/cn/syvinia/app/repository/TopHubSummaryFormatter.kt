/*
 * Builds a plain-text summary of one item as labelled lines joined by blank lines, and skips blank
 * fields and a rank of 0 or less; the title line always comes first.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.TopHubItem
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

object TopHubSummaryFormatter {
    private val timeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

    fun format(item: TopHubItem): String = buildList {
        add("标题：${item.title.trim().ifBlank { "未命名热点" }}")
        if (item.rank > 0) add("排名：第${item.rank}名")
        item.hot.trim().takeIf { it.isNotBlank() }?.let { add("热度：$it") }
        item.source.trim().takeIf { it.isNotBlank() }?.let { add("所属平台：$it") }
        item.listName.trim().takeIf { it.isNotBlank() }?.let { add("所属榜单：$it") }
        item.domain.trim().takeIf { it.isNotBlank() }?.let { add("来源网站：$it") }
        formatTime(item.updatedAt).takeIf { it.isNotBlank() }?.let { add("更新时间：$it") }
        item.description.trim().takeIf { it.isNotBlank() }?.let { add("内容摘要：$it") }
        // Size 1 means only the title was added, so a placeholder line stands in for the missing
        // details.
        if (size == 1) add("暂无更多摘要信息。")
    }.joinToString("\n\n")

    private fun formatTime(value: Long): String {
        // Zero or negative values mean no time is known, and conversion errors also give an empty
        // string, so no time line is added; times use the system default zone.
        if (value <= 0) return ""
        return runCatching {
            // Values above 12 digits are treated as epoch milliseconds, otherwise seconds
            val instant = if (value > 999_999_999_999L) Instant.ofEpochMilli(value) else Instant.ofEpochSecond(value)
            timeFormatter.format(instant.atZone(ZoneId.systemDefault()))
        }.getOrDefault("")
    }
}
