/*
 * Holds a category's id, name and article count, defaulting to empty or zero.
 */
package cn.syvinia.app.model

data class DreamCategory(
    val id: String = "",
    val name: String = "",
    val count: Int = 0,
)
