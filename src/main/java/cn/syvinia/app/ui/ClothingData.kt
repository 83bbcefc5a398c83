/*
 * Turns an optional ApiClothingData payload into ranked search results, readable Chinese text
 * blocks and pick-lists for outfit advice. A null payload, or an empty list inside it, falls back
 * to built-in categories and options or to a fixed "no data" message. Search resolves the
 * category, gives each item a tiered score and sorts by score, then by title. The daily suggestion
 * picks the template with the highest sum of text-match and temperature scores. Comparisons go
 * through the private clean and normalize extensions, so spaces and letter case do not affect
 * matching.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.ApiClothingData
import cn.syvinia.app.model.ClothingCategory
import cn.syvinia.app.model.ClothingDailyTemplate
import cn.syvinia.app.model.ClothingItem
import cn.syvinia.app.model.ClothingScenario
import kotlin.math.abs

object ClothingData {
    /**
     * resolveCategoryId and categoryMatches compare input against these ids and names; the id
     * "all" disables category filtering.
     */
    private val defaultCategories = listOf(
        ClothingCategory("all", "全部"),
        ClothingCategory("color", "颜色搭配"),
        ClothingCategory("item", "单品搭配"),
        ClothingCategory("season", "季节天气"),
        ClothingCategory("body", "体型修饰"),
        ClothingCategory("scenario", "场景穿搭"),
        ClothingCategory("blind", "视障技巧"),
        ClothingCategory("trend", "趋势参考")
    )

    /**
     * An empty category list in the payload counts as missing, so the defaults are used.
     */
    fun categories(data: ApiClothingData?): List<ClothingCategory> = data?.categories?.takeIf { it.isNotEmpty() } ?: defaultCategories

    /**
     * Returns an empty list for null data or a query that is blank after cleaning. A size below 1
     * is raised to 1. Example: the query "Red Shirt" normalizes to "redshirt"; an item titled "red
     * shirt" scores 1000 and ranks above an item that only has a keyword containing it (760).
     */
    fun search(data: ApiClothingData?, query: String, category: String, size: Int = 30): List<ClothingItem> {
        data ?: return emptyList()
        val normalizedQuery = query.normalize()
        if (normalizedQuery.isBlank()) return emptyList()
        val categoryId = resolveCategoryId(data, category)
        return data.items.asSequence()
            .filter { item -> categoryMatches(data, item, categoryId) }
            .map { item -> item to score(data, item, normalizedQuery) }
            .filter { it.second > 0 }
            .sortedWith(compareByDescending<Pair<ClothingItem, Int>> { it.second }.thenBy { it.first.title })
            .map { it.first }
            .take(size.coerceAtLeast(1))
            .toList()
    }

    /**
     * data is used only to turn category ids into display names.
     */
    fun formatResults(data: ApiClothingData?, items: List<ClothingItem>): String {
        if (items.isEmpty()) return "未找到匹配的穿搭查询结果。"
        return items.mapIndexed { index, item ->
            listOf(
                "第${index + 1}条",
                "标题：${item.title.clean()}",
                "分类：${categoryName(data, item.category)}",
                "说明：${item.summary.clean()}",
                "建议：${item.advice.clean()}",
                "避免：${item.avoid.clean()}",
                "关键词：${item.keywords.joinToString("、")}",
                "来源：${item.source.clean()}"
            ).filter { !it.endsWith("：") }.joinToString("\n")
        }.joinToString("\n\n")
    }

    fun formatScenarioGuide(data: ApiClothingData?, scene: String): String {
        // Null data and a scene with no matching scenario return the same message.
        data ?: return "暂无场景穿搭指南。"
        val scenario = findScenario(data, scene) ?: return "暂无场景穿搭指南。"
        return buildList {
            add("场景穿搭指南")
            add("场景：${scenario.name.clean()}")
            add("搭配公式：${scenario.formula.clean()}")
            // Blank tips are removed before numbering, so the numbers stay consecutive.
            scenario.tips.filter { it.isNotBlank() }.forEachIndexed { index, tip -> add("提示${index + 1}：${tip.clean()}") }
            scenario.avoid.filter { it.isNotBlank() }.forEachIndexed { index, avoid -> add("避免${index + 1}：${avoid.clean()}") }
            val source = data.source.clean()
            add("数据来源：${if (source.isBlank()) "视障通本地穿搭知识库" else source}")
        }.joinToString("\n")
    }

    fun dailySuggestion(
        data: ApiClothingData?,
        scene: String,
        weather: String,
        temperature: String,
        style: String,
        gender: String
    ): String {
        data ?: return "暂无今日穿搭建议。"
        // maxByOrNull keeps the first template among equal totals and returns null only for an
        // empty list. Blank inputs match every template in templateScore, so they add the same
        // points to each.
        val template = data.dailyTemplates
            .maxByOrNull { template ->
                templateScore(template, scene, weather, style, gender) + temperatureScore(template, temperature)
            } ?: return "暂无今日穿搭建议。"
        // The filter removes only blank strings. The empty separator entry is dropped, but a label
        // with an empty value, such as "外套：", is kept.
        return listOf(
            "今日穿搭建议",
            "场景：${scene.clean().ifBlank { template.scene.clean() }}",
            "天气：${weather.clean().ifBlank { template.weather.clean() }}",
            "温度：${temperature.clean().ifBlank { template.temperature.clean() }}",
            "风格：${style.clean().ifBlank { template.style.clean() }}",
            "性别：${gender.clean().ifBlank { template.gender.clean() }}",
            "",
            "上装：${template.top.clean()}",
            "下装：${template.bottom.clean()}",
            "外套：${template.outer.clean()}",
            "鞋包：${template.shoes.clean()}",
            "配饰：${template.accessories.clean()}",
            "视障提示：${template.blindTips.clean()}",
            "数据来源：${data.source.clean().ifBlank { "视障通本地穿搭知识库" }}"
        ).filter { it.isNotBlank() }.joinToString("\n")
    }

    fun sceneOptions(data: ApiClothingData?): List<String> = data?.sceneOptions?.takeIf { it.isNotEmpty() } ?: listOf(
        "通勤", "面试", "正式会议", "朋友聚会", "约会", "旅行", "运动健身", "白杖出行"
    )

    fun weatherOptions(data: ApiClothingData?): List<String> = data?.weatherOptions?.takeIf { it.isNotEmpty() } ?: listOf(
        "不限", "晴天", "阴天", "雨天", "雪天", "炎热", "寒冷", "温和", "潮湿"
    )

    fun styleOptions(data: ApiClothingData?): List<String> = data?.styleOptions?.takeIf { it.isNotEmpty() } ?: listOf(
        "简洁", "正式", "休闲", "柔和", "实用", "稳重"
    )

    fun genderOptions(data: ApiClothingData?): List<String> = data?.genderOptions?.takeIf { it.isNotEmpty() } ?: listOf(
        "通用", "男士", "女士"
    )

    /**
     * The first matching tier wins, so an item is scored only by its strongest field. A score of 0
     * removes the item from search. The last tier at 120 also covers id, category, avoid, source
     * and the search field.
     */
    private fun score(data: ApiClothingData, item: ClothingItem, normalizedQuery: String): Int = when {
        item.title.normalize() == normalizedQuery -> 1000
        item.title.normalize().contains(normalizedQuery) -> 900
        item.keywords.any { it.normalize() == normalizedQuery } -> 850
        item.keywords.any { it.normalize().contains(normalizedQuery) } -> 760
        item.summary.normalize().contains(normalizedQuery) -> 620
        item.advice.normalize().contains(normalizedQuery) -> 520
        searchText(data, item).normalize().contains(normalizedQuery) -> 120
        else -> 0
    }

    private fun searchText(data: ApiClothingData, item: ClothingItem): String = listOf(
        item.id,
        item.category,
        categoryName(data, item.category),
        item.title,
        item.summary,
        item.advice,
        item.avoid,
        item.source,
        item.search
    ).plus(item.keywords)
        .filter(String::isNotBlank)
        .joinToString(" ")

    /**
     * Matches the input against a category's id or name, ignoring case, and returns the id. An
     * unknown value passes through cleaned, so categoryMatches can still compare it with raw item
     * categories.
     */
    private fun resolveCategoryId(data: ApiClothingData, category: String): String {
        val cleaned = category.clean()
        if (cleaned.isBlank()) return "all"
        return categories(data).firstOrNull { it.id.equals(cleaned, true) || it.name.equals(cleaned, true) }?.id ?: cleaned
    }

    private fun categoryMatches(data: ApiClothingData, item: ClothingItem, categoryId: String): Boolean {
        return categoryId.equals("all", true) || categoryId == "全部" ||
            item.category.equals(categoryId, true) ||
            categoryName(data, item.category).equals(categoryId, true)
    }

    /**
     * Falls back to the cleaned id when no category has that id.
     */
    private fun categoryName(data: ApiClothingData?, category: String): String = categories(data)
        .firstOrNull { it.id.equals(category, true) }
        ?.name
        ?: category.clean()

    private fun findScenario(data: ApiClothingData, scene: String): ClothingScenario? {
        val normalized = scene.normalize()
        // A blank scene yields the first scenario. Otherwise an exact match on id (compared with
        // the raw scene) or normalized name is preferred before the first name that contains the
        // input.
        if (normalized.isBlank()) return data.scenarios.firstOrNull()
        return data.scenarios.firstOrNull { it.id.equals(scene, true) || it.name.normalize() == normalized }
            ?: data.scenarios.firstOrNull { it.name.normalize().contains(normalized) }
    }

    private fun templateScore(
        template: ClothingDailyTemplate,
        scene: String,
        weather: String,
        style: String,
        gender: String
    ): Int {
        // The weights are scene 80, weather 60, style 25 and gender 20. A template with weather
        // "不限" or gender "通用" earns those points for any input.
        var score = if (template.scene.matches(scene)) 80 else 0
        if (template.weather.matches(weather) || template.weather == "不限") score += 60
        if (template.style.matches(style)) score += 25
        return if (template.gender.matches(gender) || template.gender == "通用") score + 20 else score
    }

    // Bonus when the temperature falls in the template's range, otherwise a penalty by distance from 22 degrees.
    private fun temperatureScore(template: ClothingDailyTemplate, temperature: String): Int {
        // Takes the first integer in the text, so "-3°C" gives -3. Text with no digits scores 0
        // and leaves the choice to templateScore.
        val value = Regex("-?\\d+").find(temperature)?.value?.toIntOrNull() ?: return 0
        val range = template.temperature
        return when {
            // The range is tested only by keywords in its text. Example: 30 against "28度以上" gives
            // 15, while 35 against "15度" reaches the last branch and gives -minOf(13, 10) = -10.
            range.contains("28") && range.contains("以上") && value >= 28 -> 15
            range.contains("10") && range.contains("以下") && value <= 10 -> 15
            range.contains("16") && range.contains("27") && value in 16..27 -> 15
            range.contains("不限") -> 3
            else -> -minOf(abs(value - 22), 10)
        }
    }

    private fun String?.matches(other: String?): Boolean {
        val left = normalize()
        val right = other.normalize()
        // A blank other matches anything. A blank receiver also matches, because any string
        // contains the empty string. Containment is checked both ways, so "雨" and "雨天" match in
        // either order.
        return right.isBlank() || left == right || left.contains(right) || right.contains(left)
    }

    private fun String?.normalize(): String = clean().lowercase().replace(" ", "")

    /**
     * A null receiver becomes an empty string. Line breaks are neither collapsed nor removed.
     */
    private fun String?.clean(): String = (this ?: "").replace(Regex("[ \\t\\f\\u000B]+"), " ").trim()
}
