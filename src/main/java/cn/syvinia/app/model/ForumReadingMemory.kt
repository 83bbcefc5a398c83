/*
 * Holds a saved reading position in a forum thread: page, post and floor, plus savedAt.
 */
package cn.syvinia.app.model

data class ForumReadingMemory(
    val source: String,
    val threadId: String,
    val title: String,
    val page: Int,
    val postId: String,
    val floorName: String,
    val savedAt: Long,
)
