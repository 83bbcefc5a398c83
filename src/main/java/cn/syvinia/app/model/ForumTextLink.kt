/*
 * Pairs the visible label of a link with its URL string.
 */
package cn.syvinia.app.model

data class ForumTextLink(
    val label: String,
    val url: String,
)
