/*
 * Pairs a link's label with its url; neither has a default.
 */
package cn.syvinia.app.model

data class ZhengduTextLink(
    val label: String,
    val url: String
)
