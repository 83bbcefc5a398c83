/*
 * Describes a tool item by id, name and description text.
 */
package cn.syvinia.app.model

data class FarmToolItemRule(
    val id: String = "",
    val name: String = "",
    val description: String = "",
)
