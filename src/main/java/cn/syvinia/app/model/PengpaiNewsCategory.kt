/*
 * Carries a category's id and name; each defaults to empty.
 */
package cn.syvinia.app.model

data class PengpaiNewsCategory(
    val id: String = "",
    val name: String = "",
)
