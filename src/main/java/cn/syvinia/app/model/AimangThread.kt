/*
 * Holds one entry of a thread list, with the view and reply counts kept as strings; spokenTitle
 * swaps a blank title for 未命名帖子.
 */
package cn.syvinia.app.model

data class AimangThread(
    val tid: String,
    val fid: String = "",
    val title: String,
    val forumName: String = "",
    val author: String = "",
    val postedAt: String = "",
    val views: String = "",
    val replies: String = "",
) {
    val spokenTitle: String
        get() = title.ifBlank { "未命名帖子" }
}
