/*
 * Connects asynchronously to the PlaybackService media session and gives callers one object for
 * playback commands and state updates. Commands issued before the controller exists are queued as
 * closures and replayed in issue order once the connection succeeds. After that they run
 * immediately. Transport calls go straight to MediaController, while loading, source selection,
 * shake and closing travel as custom session commands named in PlaybackContract. Player events and
 * errors become PlaybackSnapshot values pushed to onSnapshot, so start must be called before any
 * queued command can run.
 */
package cn.syvinia.app.playback

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionToken
import cn.syvinia.app.ui.MediaSeekPolicy
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor

class PlaybackConnection(
    context: Context,
    private val onSnapshot: (PlaybackSnapshot) -> Unit
) : Player.Listener {
    private val appContext = context.applicationContext
    /**
     * Connection callbacks are delivered on the main thread.
     */
    private val executor: Executor = ContextCompat.getMainExecutor(appContext)
    private var future: ListenableFuture<MediaController>? = null
    private var controller: MediaController? = null
    /**
     * Actions waiting for the controller, kept in the order they were requested.
     */
    private val pending = ArrayDeque<(MediaController) -> Unit>()

    fun start() {
        // Repeated calls are ignored while connecting or connected.
        if (future != null || controller != null) return
        val token = SessionToken(
            appContext,
            ComponentName(appContext, PlaybackService::class.java)
        )
        future = MediaController.Builder(appContext, token)
            .buildAsync()
            .also { connecting ->
                connecting.addListener(
                    {
                        // On failure future is cleared so start can be called again, and queued
                        // actions stay in pending.
                        runCatching { connecting.get() }
                            .onSuccess { connected ->
                                controller = connected
                                connected.addListener(this)
                                while (pending.isNotEmpty()) {
                                    // Queued actions are drained before the first snapshot, so
                                    // that snapshot already reflects them.
                                    pending.removeFirst()(connected)
                                }
                                publish()
                            }
                            .onFailure { future = null }
                    },
                    executor
                )
            }
    }

    fun load(request: PlaybackRequest) {
        withController { connected ->
            connected.sendCustomCommand(
                SessionCommand(PlaybackContract.COMMAND_LOAD, Bundle.EMPTY),
                Bundle().apply {
                    putBundle(PlaybackContract.ARG_REQUEST, PlaybackBundleCodec.encode(request))
                }
            )
        }
    }

    fun toggle() {
        withController { connected ->
            if (connected.isPlaying) {
                connected.pause()
            } else {
                // Seeking to 0 after the end makes toggle replay from the start.
                if (connected.playbackState == Player.STATE_ENDED) connected.seekTo(0L)
                connected.play()
            }
        }
    }

    fun play() = withController { it.play() }

    fun pause() = withController { it.pause() }

    fun seekBy(deltaMs: Long) {
        // No seek happens when MediaSeekPolicy returns null.
        withController { connected ->
            MediaSeekPolicy.targetMillis(
                currentPosition = connected.currentPosition,
                duration = connected.duration,
                deltaMillis = deltaMs,
                isLive = connected.isCurrentMediaItemLive
            )?.let(connected::seekTo)
        }
    }

    fun seekTo(positionMs: Long) {
        withController { connected ->
            if (connected.isCurrentMediaItemSeekable && !connected.isCurrentMediaItemLive) {
                // Clamps to the range from 0 to duration. A negative (unknown) duration counts as
                // 0. With duration 60000, a request for 90000 seeks to 60000 and -5 seeks to 0.
                connected.seekTo(positionMs.coerceIn(0L, connected.duration.coerceAtLeast(0L)))
            }
        }
    }

    fun selectSource(index: Int, play: Boolean) {
        command(
            PlaybackContract.COMMAND_SELECT_SOURCE,
            Bundle().apply {
                putInt(PlaybackContract.ARG_SOURCE_INDEX, index)
                putBoolean(PlaybackContract.ARG_PLAY, play)
            }
        )
    }

    fun setShakeEnabled(enabled: Boolean) {
        command(
            PlaybackContract.COMMAND_SET_SHAKE,
            Bundle().apply { putBoolean(PlaybackContract.ARG_ENABLED, enabled) }
        )
    }

    fun stopAndClose() {
        // Before start there is nothing to close, so only queued actions are dropped. Once
        // started, the close command runs now or waits for the connection.
        if (future == null) pending.clear()
        if (future != null) command(PlaybackContract.COMMAND_CLOSE, Bundle.EMPTY)
    }

    fun refresh() = publish()

    override fun onEvents(player: Player, events: Player.Events) =
        publish(player.playerError?.let { it.message ?: "播放失败，请稍后重试。" } ?: "")

    override fun onPlayerError(error: PlaybackException) {
        publish(error.message ?: "播放失败，请稍后重试。")
    }

    fun release() {
        controller?.removeListener(this)
        controller = null
        pending.clear()
        // releaseFuture releases the controller, or cancels the connection if it is still pending.
        future?.let(MediaController::releaseFuture)
        future = null
    }

    private fun command(name: String, args: Bundle) =
        withController { connected ->
            connected.sendCustomCommand(SessionCommand(name, Bundle.EMPTY), args)
        }

    private fun withController(action: (MediaController) -> Unit) {
        // Runs the action now when connected, otherwise queues it for the success callback in
        // start.
        controller?.let(action) ?: pending.addLast(action)
    }

    private fun publish(error: String = "") {
        // Nothing is published until a controller exists.
        controller?.let { onSnapshot(PlaybackSnapshot.fromPlayer(it, error)) }
    }
}
