/*
 * Job posting details with plain and HTML content, contacts and top status; every field has a
 * default, so JobDetail() builds an empty one.
 */
package cn.syvinia.app.model

data class JobDetail(
    val id: String = "",
    val title: String = "",
    val typeName: String = "",
    val contentText: String = "",
    val contentHtml: String = "",
    val wechat: String = "",
    val phone: String = "",
    val date: String = "",
    val publisher: String = "",
    val expires: String = "",
    val isTop: Boolean = false,
    val topUntil: String = "",
    val url: String = "",
)
