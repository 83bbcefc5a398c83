/*
 * Describes a board with required id and name; description defaults to empty.
 */
package cn.syvinia.app.model

data class BaoyiBoard(
    val id: String,
    val name: String,
    val description: String = "",
)
