/*
 * A ranking list entry that builds its own list label.
 */
package cn.syvinia.app.model

data class TopHubNode(
    val hashid: String = "",
    val name: String = "",
    val display: String = "",
    val categoryId: Int = 0,
    val domain: String = ""
) {
    val listText: String
        get() {
            // Joins the non-blank name and display with one space; if both are blank, a fixed
            // placeholder is returned.
            val text = listOf(name, display)
                .filter { it.isNotBlank() }
                .joinToString(" ")
            return text.ifBlank { "未命名榜单" }
        }
}
