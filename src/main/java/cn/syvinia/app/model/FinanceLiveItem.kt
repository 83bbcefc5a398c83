/*
 * Holds one finance news flash and builds its one-line list label.
 */
package cn.syvinia.app.model

data class FinanceLiveItem(
    val id: String = "",
    val time: String = "",
    val date: String = "",
    val title: String = "",
    val content: String = "",
    val url: String = "",
) {
    val listText: String
        get() {
            val headline = title.ifBlank { content.take(60) }
            // Blank parts are dropped; if time and headline are both blank, a fixed label is used.
            return listOf(time, headline).filter { it.isNotBlank() }.joinToString("，")
                .ifBlank { "财经快讯" }
        }
}
