/*
 * Describes one item to play: its identity, title, candidate sources and whether seeking is
 * allowed.
 */
package cn.syvinia.app.playback

data class PlaybackRequest(
    val id: String,
    val title: String,
    val sourceType: String,
    val sources: List<PlaybackSource>,
    val seekable: Boolean
)
