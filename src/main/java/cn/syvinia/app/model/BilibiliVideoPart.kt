/*
 * Immutable value describing one part of a video: its page number, cid, title and duration.
 */
package cn.syvinia.app.model

data class BilibiliVideoPart(
    val page: Int,
    val cid: Long,
    val title: String,
    val duration: Int
)
