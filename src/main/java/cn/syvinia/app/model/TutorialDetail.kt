/*
 * Holds one tutorial's full record as an immutable value, including its body as both plain text
 * and HTML; every field has a default, so it can be built with no arguments.
 */
package cn.syvinia.app.model

data class TutorialDetail(
    val id: Int = 0,
    val title: String = "",
    val excerpt: String = "",
    val contentText: String = "",
    val contentHtml: String = "",
    val categoryId: Int = 0,
    val categoryName: String = "",
    val publisher: String = "",
    val source: String = "",
    val status: Int = 0,
    val statusText: String = "",
    val date: String = "",
    val views: Int = 0,
    val url: String = ""
)
