/*
 * Holds one article, its body kept both as HTML and plain text.
 */
package cn.syvinia.app.model

data class ZgmxArticle(
    val id: String = "",
    val title: String = "",
    val contentHtml: String = "",
    val contentText: String = "",
    val date: String = "",
    val source: String = "",
    val url: String = "",
    val page: Int = 1,
)
