/*
 * Holds a program's short listing form; only id and title must be supplied.
 */
package cn.syvinia.app.model

data class ProgramSummary(
    val id: String,
    val title: String,
    val author: String = "",
    val intro: String = ""
)
