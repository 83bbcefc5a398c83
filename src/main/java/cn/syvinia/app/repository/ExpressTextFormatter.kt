/*
 * Builds a plain-text Chinese report from an ExpressResult: header lines for company and tracking
 * number, plus state, source and cache notice only when present, then numbered trace entries or an
 * empty-trace notice, then a fixed disclaimer, before the whole string is whitespace-normalised.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ExpressResult

object ExpressTextFormatter {
    fun format(result: ExpressResult): String = buildString {
        // The company shows its name, else its code, else 未知, so this line is never empty.
        appendLine("快递公司：${firstNotBlank(result.companyName, result.companyCode, "未知")}")
        appendLine("快递单号：${result.number.trim()}")
        if (result.stateText.isNotBlank()) appendLine("物流状态：${result.stateText.trim()}")
        if (result.source.isNotBlank()) appendLine("数据来源：${result.source.trim()}")
        if (result.isCache) appendLine("当前显示的是最近一次成功缓存。")
        appendLine()

        if (result.traces.isEmpty()) {
            appendLine("暂无物流轨迹。")
        } else {
            appendLine("物流轨迹：")
            result.traces.forEachIndexed { index, trace ->
                val parts = listOf(trace.time.trim(), trace.context.trim())
                    .filter { it.isNotBlank() }
                    .joinToString("，")
                // Blank time and context are dropped before joining, so a trace with neither
                // prints 暂无详情.
                val text = parts.ifBlank { "暂无详情" }
                appendLine("第${index + 1}条 $text")
            }
        }

        appendLine()
        append("提示：快递信息仅供参考，请以快递公司官方信息为准。")
    }
        // Collapse horizontal whitespace and limit blank lines to one
        .replace("\r", "")
        .replace(Regex("[ \\t\\f\\u000B]+"), " ")
        .replace(Regex("\\n{3,}"), "\n\n")
        .trim()

    private fun firstNotBlank(vararg values: String): String {
        return values.firstOrNull { it.trim().isNotBlank() }?.trim().orEmpty()
    }
}
