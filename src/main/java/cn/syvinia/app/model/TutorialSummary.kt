/*
 * Holds one entry of a TutorialPage: the same fields as TutorialDetail except contentText,
 * contentHtml and source.
 */
package cn.syvinia.app.model

data class TutorialSummary(
    val id: Int = 0,
    val title: String = "",
    val excerpt: String = "",
    val categoryId: Int = 0,
    val categoryName: String = "",
    val publisher: String = "",
    val date: String = "",
    val views: Int = 0,
    val status: Int = 0,
    val statusText: String = "",
    val url: String = ""
)
