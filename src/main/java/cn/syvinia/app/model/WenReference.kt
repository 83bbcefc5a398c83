/*
 * Describes one cited source; every field, score and date included, is a nullable string
 * defaulting to null.
 */
package cn.syvinia.app.model

data class WenReference(
    val id: String? = null,
    val title: String? = null,
    val category: String? = null,
    val score: String? = null,
    val date: String? = null,
    val excerpt: String? = null,
    val url: String? = null,
    val source: String? = null
)
