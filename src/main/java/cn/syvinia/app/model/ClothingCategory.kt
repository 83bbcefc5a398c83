/*
 * Pairs a category id with its display name; both default to empty.
 */
package cn.syvinia.app.model

data class ClothingCategory(
    val id: String = "",
    val name: String = "",
)
