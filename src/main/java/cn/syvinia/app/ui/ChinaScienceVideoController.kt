/*
 * Wraps an ExoPlayer that is created on first play and reused, and reports status text through
 * onStatus. The listener attached at creation reports play and pause changes and playback errors.
 * stop clears the media but keeps the player. release frees the player and nulls the field, so the
 * next play builds a fresh one.
 */
package cn.syvinia.app.ui

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class ChinaScienceVideoController(context: Context, private val onStatus: (String) -> Unit) {
    private val applicationContext = context.applicationContext
    private var player: ExoPlayer? = null

    fun play(mediaUrl: String) {
        val url = mediaUrl.trim()
        if (url.isBlank()) {
            onStatus("视频地址暂不可用。")
            return
        }
        // The listener is added only when a new player is built, so repeated plays never stack
        // listeners.
        val activePlayer = player ?: ExoPlayer.Builder(applicationContext).build().also { newPlayer ->
            player = newPlayer
            newPlayer.addListener(object : Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    onStatus(if (isPlaying) "正在播放" else "已暂停")
                }

                override fun onPlayerError(error: PlaybackException) {
                    onStatus("视频播放失败，请稍后重试。")
                }
            })
        }
        activePlayer.setMediaItem(MediaItem.fromUri(url))
        activePlayer.prepare()
        activePlayer.play()
        // This status is reported right away, and the listener may report it again once playback
        // actually starts.
        onStatus("正在播放")
    }

    fun pause() {
        player?.pause()
        onStatus("已暂停")
    }

    fun stop() {
        player?.pause()
        player?.clearMediaItems()
        onStatus("已停止并释放视频")
    }

    fun release() {
        player?.pause()
        player?.clearMediaItems()
        player?.release()
        player = null
    }
}
