/*
 * Builds a read-only view of a Media3 Player's state for display. fromPlayer reads the phase,
 * title, timing, source position and seekability in one pass. The defaults describe an idle player
 * with nothing loaded.
 */
package cn.syvinia.app.playback

import androidx.media3.common.Player

data class PlaybackSnapshot(
    val phase: PlaybackPhase = PlaybackPhase.IDLE,
    val title: String = "",
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val sourceIndex: Int = 0,
    val sourceCount: Int = 0,
    val seekable: Boolean = false,
    val errorMessage: String = "",
) {
    companion object {
        const val SOURCE_COUNT_KEY = "source_count"

        fun fromPlayer(
            player: Player,
            errorMessage: String = "",
        ): PlaybackSnapshot {
            // Branch order decides overlapping cases. An error message wins over everything, and
            // active playback wins over buffering. An empty playlist reports IDLE only after
            // buffering and ended are ruled out. A ready player with playWhenReady set that is not
            // playing stays READY, and any remaining state with items also falls to READY.
            val phase = when {
                errorMessage.isNotBlank() -> PlaybackPhase.ERROR
                player.isPlaying -> PlaybackPhase.PLAYING
                player.playbackState == Player.STATE_BUFFERING -> PlaybackPhase.PREPARING
                player.playbackState == Player.STATE_ENDED -> PlaybackPhase.ENDED
                player.mediaItemCount == 0 -> PlaybackPhase.IDLE
                player.playbackState == Player.STATE_READY && player.playWhenReady -> PlaybackPhase.READY
                player.playbackState == Player.STATE_READY -> PlaybackPhase.PAUSED
                else -> PlaybackPhase.READY
            }
            val sourceMediaId = player.currentMediaItem?.mediaId.orEmpty()
            // The source index is the part of the media id after the last '#'.
            val sourceIndex = sourceMediaId.substringAfterLast('#', "0").toIntOrNull() ?: 0
            val sourceCount = player.mediaMetadata.extras?.getInt(SOURCE_COUNT_KEY, 0) ?: 0
            // A negative position and an unknown or non-positive duration both become 0, and live
            // items are never reported as seekable.
            return PlaybackSnapshot(
                phase = phase,
                title = player.mediaMetadata.title?.toString().orEmpty(),
                positionMs = player.currentPosition.coerceAtLeast(0L),
                durationMs = player.duration.takeIf { it > 0L } ?: 0L,
                sourceIndex = sourceIndex,
                sourceCount = sourceCount,
                seekable = player.isCurrentMediaItemSeekable && !player.isCurrentMediaItemLive,
                errorMessage = errorMessage,
            )
        }
    }
}
