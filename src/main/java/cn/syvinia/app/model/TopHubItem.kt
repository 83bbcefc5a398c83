/*
 * Holds one ranked list entry with its link, source and update time.
 */
package cn.syvinia.app.model

data class TopHubItem(
    val id: String = "",
    val hashid: String = "",
    val title: String = "",
    val rank: Int = 0,
    val hot: String = "",
    val description: String = "",
    val url: String = "",
    val source: String = "",
    val listName: String = "",
    val domain: String = "",
    val updatedAt: Long = 0L
) {
    /**
     * Only a positive rank adds the prefix: rank 3 gives 第3名, a space, then the title; rank 0
     * gives just the title.
     */
    val listText: String
        get() = if (rank > 0) "第${rank}名 $title" else title
}
