/*
 * Pairs a media URL with optional HTTP headers, which are empty by default.
 */
package cn.syvinia.app.playback

data class PlaybackSource(
    val url: String,
    val headers: Map<String, String> = emptyMap(),
)
