/*
 * Holds one clothing entry as text fields plus a keyword list, each defaulting to empty.
 */
package cn.syvinia.app.model

data class ClothingItem(
    val id: String = "",
    val category: String = "",
    val title: String = "",
    val summary: String = "",
    val advice: String = "",
    val avoid: String = "",
    val keywords: List<String> = emptyList(),
    val source: String = "",
    val search: String = ""
)
