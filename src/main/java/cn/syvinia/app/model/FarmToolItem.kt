/*
 * Holds a tool item's id, display name and held count.
 */
package cn.syvinia.app.model

data class FarmToolItem(
    val id: String = "",
    val name: String = "",
    val count: Int = 0,
)
