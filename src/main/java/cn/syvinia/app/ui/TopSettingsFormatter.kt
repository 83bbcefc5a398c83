/*
 * Builds the success text shown after a pin action on a resource or a job. The server's message is
 * kept when it has text, and the cost and duration come from the result first and from TopSettings
 * only when the result leaves them null.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.JobActionResult
import cn.syvinia.app.model.ResourceActionResult
import cn.syvinia.app.model.TopSettings

/** The first line of a 置顶 result: the cost and the hours the server names, else the settings'. */
object TopSettingsFormatter {
    fun resourceSuccess(result: ResourceActionResult, settings: TopSettings): String =
        success(result.message, result.cost ?: settings.effectiveResourceTopPoints, hours(result.topHours, result.hours, result.days, settings))

    fun jobSuccess(result: JobActionResult, settings: TopSettings): String =
        success(result.message, result.cost ?: settings.effectiveJobTopPoints, hours(result.topHours, result.hours, result.days, settings))

    /**
     * The first non-null wins: with topHours and hours null and days 2, the result is 2 × 24 = 48
     * hours.
     */
    private fun hours(topHours: Int?, hours: Int?, days: Int?, settings: TopSettings): Int =
        topHours ?: hours ?: days?.times(24) ?: settings.effectiveTopHours

    /**
     * A blank message after PointTerm.replace becomes the default line; the cost and hours always
     * follow on a second line.
     */
    private fun success(message: String, cost: Int, hours: Int): String =
        PointTerm.replace(message).ifBlank { "置顶成功。" } + "\n本次扣除 $cost ${PointTerm.name}，置顶 $hours 小时。"
}
