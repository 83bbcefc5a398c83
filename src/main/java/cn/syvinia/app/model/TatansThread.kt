/*
 * Summarizes a thread for listing, and spokenTitle substitutes a fixed placeholder when the title
 * is blank.
 */
package cn.syvinia.app.model

data class TatansThread(
    val tid: String,
    val title: String,
    val forumName: String = "",
    val author: String = "",
    val replies: Int = 0,
    val views: Int = 0,
    val postedAt: String = ""
) {
    val spokenTitle: String
        get() = title.ifBlank { "未命名帖子" }
}
