/*
 * Holds one thread's listing fields as strings; a blank title is spoken as a fixed placeholder.
 */
package cn.syvinia.app.model

data class BaoyiThread(
    val id: String,
    val title: String,
    val sectionId: String = "",
    val sectionName: String = "",
    val viewCount: String = "",
    val replyCount: String = "",
    val userName: String = "",
    val createTimeCn: String = ""
) {
    val spokenTitle: String
        get() = title.ifBlank { "未命名帖子" }
}
