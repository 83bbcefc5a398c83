/*
 * A category's id and display name, each empty unless set.
 */
package cn.syvinia.app.model

data class IthomeCategory(
    val id: String = "",
    val name: String = "",
)
