/*
 * Holds one braille entry as immutable strings and lists, compared by value across every field.
 */
package cn.syvinia.app.model

/**
 * Every parameter defaults to empty, so an absent value reads as an empty string or list, never
 * null.
 */
data class BrailleItem(
    val id: String = "",
    val category: String = "",
    val name: String = "",
    val dots: String = "",
    val braille: String = "",
    val unicode: String = "",
    val reading: String = "",
    val meaning: String = "",
    val usage: String = "",
    val rule: String = "",
    val aliases: List<String> = emptyList(),
    val examples: List<String> = emptyList(),
    val notes: String = "",
    val source: String = "",
    val search: String = ""
)
