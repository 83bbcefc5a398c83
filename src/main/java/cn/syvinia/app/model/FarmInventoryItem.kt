/*
 * Inventory entry whose missing values default to empty strings and a zero count.
 */
package cn.syvinia.app.model

data class FarmInventoryItem(
    val id: String = "",
    val name: String = "",
    val count: Int = 0,
)
