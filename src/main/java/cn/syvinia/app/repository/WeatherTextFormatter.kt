/*
 * Turns a WeatherResult into multi-line Chinese plain text. summary picks the sections by type:
 * current conditions, all forecasts, life indices, alerts, or a combined view. The combined view
 * shows current conditions, the first three forecasts, the first three indices and all alerts.
 * Each private StringBuilder extension appends one titled block ending in a blank line, and clean
 * then normalises whitespace over the whole result. If no structured data exists it falls back to
 * summaryText, and if the output is empty it returns a fixed no-data message.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.WeatherCurrent
import cn.syvinia.app.model.WeatherForecast
import cn.syvinia.app.model.WeatherResult

object WeatherTextFormatter {
    fun summary(weather: WeatherResult, type: String = "summary"): String {
        // A blank type argument falls back to weather.type, then to "summary". The value keeps its
        // case; only the when and typeLabel lowercase it.
        val resolvedType = type.trim().ifBlank { weather.type.ifBlank { "summary" } }
        // The built text is cleaned afterwards, and if nothing is left a fixed no-data message is
        // returned instead.
        return buildString {
            val title = resolvedType.typeLabel()
            // The heading uses cityName, else cityId, else a generic label.
            val city = weather.cityName.ifBlank { weather.cityId.ifBlank { "天气查询" } }
            appendLine("$city，$title")
            // updatedAt wins over updateTime. If both are blank, no update line is written.
            weather.updatedAt
                .ifBlank { weather.updateTime }
                .takeIf { it.isNotBlank() }
                ?.let { appendLine("更新时间：$it") }
            if (weather.isCache) appendLine("当前显示的是最近一次成功缓存。")
            appendLine()
            // forecast7 and forecast15 both print every forecast without truncating. Any other
            // value, including "summary", takes the combined view.
            when (resolvedType.lowercase()) {
                "current" -> appendCurrent(weather.current)
                "forecast7", "forecast15" -> appendForecasts(weather.forecasts)
                "indices" -> appendIndices(weather)
                "alerts" -> appendAlerts(weather)
                else -> {
                    val current = weather.current
                    // This is the same emptiness test appendCurrent applies, so the combined
                    // branch is entered only when some section has real content.
                    val hasCurrent = current != null &&
                        (current.weather.isNotBlank() || current.text.isNotBlank() || current.temperature.isNotBlank())
                    if (hasCurrent || weather.forecasts.isNotEmpty() || weather.indices.isNotEmpty() || weather.alerts.isNotEmpty()) {
                        appendCurrent(current)
                        appendForecasts(weather.forecasts.take(3))
                        appendIndices(weather, indexLimit = 3)
                        // This runs in the combined view even with no alerts, which adds the
                        // no-alert message.
                        appendAlerts(weather)
                    } else {
                        // No structured data: fall back to the plain summary text
                        weather.summaryText.trim().takeIf { it.isNotBlank() }?.let { appendLine(it.normalizeSummaryText()); appendLine() }
                    }
                }
            }
        }.clean().ifBlank { "暂无天气数据。" }
    }

    private fun StringBuilder.appendCurrent(current: WeatherCurrent?) {
        // Nothing is written for a null current, or one with neither weather text nor temperature,
        // even if wind or humidity are present.
        current ?: return
        val weatherText = current.weather.ifBlank { current.text }
        val humidityText = current.humidity.readableHumidity()
        val pressureText = current.pressure.readablePressure()
        if (weatherText.isBlank() && current.temperature.isBlank()) return
        appendLine("当前天气：")
        if (weatherText.isNotBlank()) appendLine("天气：$weatherText")
        // The temperature is treated as a bare number and always gets ℃ appended.
        if (current.temperature.isNotBlank()) appendLine("温度：${current.temperature}℃")
        if (current.wind.isNotBlank()) appendLine("风力：${current.wind}")
        if (humidityText.isNotBlank()) appendLine("湿度：$humidityText")
        if (pressureText.isNotBlank()) appendLine("气压：$pressureText")
        if (current.visibility.isNotBlank()) appendLine("能见度：${current.visibility}")
        if (current.airQuality.isNotBlank()) appendLine("空气质量：${current.airQuality}")
        if (current.aqi.isNotBlank()) appendLine("空气质量指数：${current.aqi}")
        appendLine()
    }

    private fun StringBuilder.appendForecasts(forecasts: List<WeatherForecast>) {
        // The section heading is skipped for an empty list. Each forecast supplies its own
        // trailing blank line.
        if (forecasts.isEmpty()) return
        appendLine("天气预报：")
        forecasts.forEachIndexed { index, forecast -> appendForecast(forecast, index) }
    }

    private fun StringBuilder.appendIndices(weather: WeatherResult, indexLimit: Int = Int.MAX_VALUE) {
        // The default limit keeps every index; the combined view passes 3. Entries are numbered
        // from 1.
        val indices = weather.indices.take(indexLimit)
        if (indices.isEmpty()) return
        appendLine("生活指数：")
        indices.forEachIndexed { index, item ->
            val name = item.name.ifBlank { "生活指数" }
            val level = item.level.ifBlank { "暂无等级" }
            val description = item.description.trim()
            appendLine("第${index + 1}条")
            appendLine("名称：$name")
            appendLine("等级：$level")
            if (description.isNotBlank()) appendLine("说明：$description")
            appendLine()
        }
    }

    private fun StringBuilder.appendAlerts(weather: WeatherResult) {
        // Unlike the other sections, an empty alert list still produces a line saying there are no
        // alerts.
        if (weather.alerts.isEmpty()) {
            appendLine("当前无天气预警。")
            appendLine()
            return
        }
        appendLine("天气预警：")
        weather.alerts.forEachIndexed { index, alert ->
            val title = alert.title.ifBlank { "天气预警" }
            val level = alert.level.trim()
            val content = alert.content.trim()
            appendLine("第${index + 1}条")
            appendLine("标题：$title")
            if (level.isNotBlank()) appendLine("等级：$level")
            if (content.isNotBlank()) appendLine("正文：$content")
            appendLine()
        }
    }

    private fun StringBuilder.appendForecast(item: WeatherForecast, index: Int) {
        val weather = buildString {
            val day = item.dayText.trim()
            val night = item.nightText.trim()
            append(day)
            // Day and night are joined with 转 only when both are present and differ. For example,
            // 晴 and 多云 give 晴转多云, 晴 and 晴 give 晴, and a blank day with 雨 gives 雨.
            if (night.isNotBlank() && night != day) append(if (day.isNotBlank()) "转" else "").append(night)
        }
        // A single missing bound shows as 未知, so low "3" with a blank high gives "3到未知℃". When
        // both are blank, the line is omitted.
        val temperature = if (item.low.isBlank() && item.high.isBlank()) {
            ""
        } else {
            "${item.low.ifBlank { "未知" }}到${item.high.ifBlank { "未知" }}℃"
        }
        appendLine("第${index + 1}条")
        if (item.date.isNotBlank()) appendLine("日期：${item.date}")
        if (item.week.isNotBlank()) appendLine(item.week)
        appendLine("天气：${weather.ifBlank { "暂无天气" }}")
        if (temperature.isNotBlank()) appendLine("温度：$temperature")
        if (item.wind.isNotBlank()) appendLine("风力：${item.wind}")
        appendLine()
    }

    private fun String.typeLabel(): String = when (trim().lowercase()) {
        "current" -> "当前天气"
        "forecast7" -> "7天预报"
        "forecast15" -> "15天预报"
        "indices" -> "生活指数"
        "alerts" -> "天气预警"
        else -> "综合天气"
    }

    /**
     * Each full-width comma becomes a line break and each full-width period gets one after it, so
     * "晴，25度。" becomes "晴\n25度。" once clean trims it.
     */
    private fun String.normalizeSummaryText(): String = replace("，", "\n")
        .replace("。", "。\n")
        .clean()

    /**
     * "60" becomes "60%", while "60%" is left unchanged.
     */
    private fun String.readableHumidity(): String = withReadableUnit("%", "%", "百分")

    /**
     * "1013" becomes "1013百帕", while "1013hPa" is left unchanged.
     */
    private fun String.readablePressure(): String = withReadableUnit("百帕", "百帕", "帕", "hPa", "Pa")

    // Appends the unit unless the value already mentions one of the markers
    private fun String.withReadableUnit(unit: String, vararg markers: String): String {
        val value = trim()
        if (value.isBlank()) return ""
        // This is a case-insensitive substring test, so a marker anywhere in the value suppresses
        // the unit.
        if (markers.any { value.contains(it, ignoreCase = true) }) return value
        return "$value$unit"
    }

    /**
     * Carriage returns are dropped and runs of spaces, tabs, form feeds or vertical tabs become
     * one space. Three or more newlines shrink to two, which leaves at most one blank line, and
     * the ends are trimmed.
     */
    private fun String.clean(): String = replace("\r", "")
        .replace(Regex("[ \\t\\f\\u000B]+"), " ")
        .replace(Regex("\\n{3,}"), "\n\n")
        .trim()
}
