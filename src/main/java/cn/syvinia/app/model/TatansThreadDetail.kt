/*
 * Holds one page of a thread's posts, its paging position and a session-expired flag.
 */
package cn.syvinia.app.model

data class TatansThreadDetail(
    val tid: String,
    val title: String = "",
    val forumName: String = "",
    val posts: List<TatansPost> = emptyList(),
    val page: Int = 1,
    val totalPage: Int = 1,
    val sessionExpired: Boolean = false
) {
    val hasNext: Boolean get() = page < totalPage
}
