/*
 * Holds one thread's ids, subject, counts and author, with lastPage defaulting to 1.
 */
package cn.syvinia.app.model

data class ZhengduThread(
    val tid: String,
    val fid: String = "",
    val subject: String,
    val forumName: String = "",
    val views: String = "",
    val replies: String = "",
    val author: String = "",
    val time: String = "",
    val lastPage: Int = 1
) {
    /**
     * Falls back to a fixed label when subject is blank.
     */
    val spokenTitle: String
        get() = subject.ifBlank { "未命名帖子" }
}
