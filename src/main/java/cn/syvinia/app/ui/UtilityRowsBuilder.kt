/*
 * Lists the fixed utility menu rows in display order, each built from only a stable id and a
 * label.
 */
package cn.syvinia.app.ui

object UtilityRowsBuilder {
    fun homeRows(): List<AccessibleRow> = listOf(
        AccessibleRow("global_search", "聚合搜索"),
        AccessibleRow("tcm", "中医查询"),
        AccessibleRow("stock", "股票查询"),
        AccessibleRow("prompt_library", "查AI提示词"),
        AccessibleRow("braille", "盲文查询"),
        AccessibleRow("dictionary", "查询词典"),
        AccessibleRow("weather", "天气查询"),
        AccessibleRow("clothing", "穿搭建议"),
        AccessibleRow("express", "快递查询"),
        AccessibleRow("number_tools", "数字号码"),
        AccessibleRow("zodiac_tools", "生肖星座"),
        AccessibleRow("name_tools", "起名查名"),
        AccessibleRow("dream", "周公解梦")
    )
}
