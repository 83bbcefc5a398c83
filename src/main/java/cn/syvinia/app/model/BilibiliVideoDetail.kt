/*
 * Immutable value pairing a video's metadata with its list of parts.
 */
package cn.syvinia.app.model

data class BilibiliVideoDetail(
    val bvid: String,
    val title: String,
    val author: String,
    val duration: Int,
    val publishedAt: String,
    val viewCount: Long,
    val description: String,
    val coverUrl: String,
    val pages: List<BilibiliVideoPart>
)
