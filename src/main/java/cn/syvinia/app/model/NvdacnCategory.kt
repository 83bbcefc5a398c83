/*
 * One category: its id and display name, empty by default.
 */
package cn.syvinia.app.model

data class NvdacnCategory(
    val id: String = "",
    val name: String = "",
)
