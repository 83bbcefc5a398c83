/*
 * Holds one category's id and display name, both empty by default.
 */
package cn.syvinia.app.model

data class BrailleCategory(
    val id: String = "",
    val name: String = "",
)
