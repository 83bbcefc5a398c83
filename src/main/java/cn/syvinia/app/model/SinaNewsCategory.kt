/*
 * A category id with its display name, both empty by default.
 */
package cn.syvinia.app.model

data class SinaNewsCategory(
    val id: String = "",
    val name: String = "",
)
