package cn.syvinia.app.model

/**
 * Where to resume a forum thread: a page and a floor on it.
 */
data class ForumReadingMemory(
    val forumType: String,
    val threadId: String,
    val threadTitle: String,
    val page: Int,
    val floorId: String,
    val floorName: String,
    val savedAt: Long,
)
