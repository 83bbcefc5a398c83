/*
 * Groups tools into display sections: each category is normalized first, known categories come out
 * in a fixed order, and any others follow sorted by name.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.YuceTool

object YuceCategorySorter {

    private val fixedOrder = listOf(
        "数字号码",
        "生肖星座",
        "姓名玄机",
        "健康评估",
        "实用查询",
        "排盘工具",
        "合婚配对",
        "每日一卦",
        "祈福求签",
        "民间术数",
        "手相面相",
        "其他工具",
        "车友工具"
    )

    fun groupAndOrder(tools: List<YuceTool>): List<YuceCategoryGroup> {
        val grouped = tools.groupBy { normalizeCategory(it.category) }
        val ordered = fixedOrder.mapNotNull { cat ->
            grouped[cat]?.let { YuceCategoryGroup(cat, it) }
        }
        // Categories outside the fixed list come after it in natural string order; tools keep
        // their input order inside every group, and empty fixed categories are left out.
        val rest = grouped.keys
            .filter { it !in fixedOrder }
            .sorted()
            .map { cat -> YuceCategoryGroup(cat, grouped[cat] ?: emptyList()) }
        return ordered + rest
    }

    private fun normalizeCategory(category: String?): String {
        // Null or blank categories fall into 其他工具, and 星座生肖 is folded into 生肖星座 so both spellings
        // share one group.
        val c = category.orEmpty().ifBlank { "其他工具" }
        return when (c) {
            "星座生肖" -> "生肖星座"
            else -> c
        }
    }
}
