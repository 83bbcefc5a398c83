/*
 * Describes one program in full; id and title must be given, and only audioUrl may be null.
 */
package cn.syvinia.app.model

data class ProgramDetail(
    val id: String,
    val title: String,
    val author: String = "",
    val content: String = "",
    val tags: String = "",
    val album: String = "",
    val playStatus: String = "",
    val audioUrl: String? = null
)
