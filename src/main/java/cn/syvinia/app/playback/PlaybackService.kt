/*
 * Runs one ExoPlayer behind a MediaSession, driven by four custom commands instead of a playlist.
 * LOAD stores the decoded request and prepares source 0 paused; SELECT_SOURCE swaps in another
 * source; SET_SHAKE adds or removes an accelerometer listener that pauses or resumes playback;
 * CLOSE stops playback and the service. The command handler, selectSource and onPlayerError share
 * request, sourceIndex and failedSources, so nothing plays before a LOAD, and player errors move
 * on to untried sources of the same request.
 */
package cn.syvinia.app.playback

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import cn.syvinia.app.api.AppHttpClients
import cn.syvinia.app.repository.RadioPlaybackLines
import cn.syvinia.app.ui.ShakePlaybackDetector
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

/**
 * Plays what PlaybackConnection sends through the custom commands of PlaybackContract. The player
 * holds one item at a time, the chosen source of the loaded request, with the media id
 * "<request id>#<source index>" and the source count in the metadata extras, as
 * PlaybackSnapshot reads them.
 */
class PlaybackService : MediaSessionService(), MediaSession.Callback, Player.Listener, SensorEventListener {
    private lateinit var player: ExoPlayer
    private lateinit var session: MediaSession
    /**
     * Null before the first LOAD and after CLOSE; while it is null, selectSource and onPlayerError
     * return at once.
     */
    private var request: PlaybackRequest? = null
    /**
     * Index of the source last handed to the player, read by onPlayerError to know which source
     * failed.
     */
    private var sourceIndex = 0
    /**
     * Indexes that have failed since the last LOAD; only LOAD clears it.
     */
    private val failedSources = mutableSetOf<Int>()
    private val shakeDetector = ShakePlaybackDetector()
    private var shakeRegistered = false

    override fun onCreate() {
        super.onCreate()
        player = ExoPlayer.Builder(this).build().also { it.addListener(this) }
        session = MediaSession.Builder(this, player).setCallback(this).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession = session

    override fun onConnect(
        session: MediaSession,
        controller: MediaSession.ControllerInfo
    ): MediaSession.ConnectionResult {
        // A controller can send only the custom commands in the available set granted here; the
        // session rejects any others before onCustomCommand sees them.
        val commands = MediaSession.ConnectionResult.DEFAULT_SESSION_COMMANDS.buildUpon()
        listOf(
            PlaybackContract.COMMAND_LOAD,
            PlaybackContract.COMMAND_SELECT_SOURCE,
            PlaybackContract.COMMAND_SET_SHAKE,
            PlaybackContract.COMMAND_CLOSE
        ).forEach { commands.add(SessionCommand(it, Bundle.EMPTY)) }
        return MediaSession.ConnectionResult.AcceptedResultBuilder(session)
            .setAvailableSessionCommands(commands.build())
            .build()
    }

    override fun onCustomCommand(
        session: MediaSession,
        controller: MediaSession.ControllerInfo,
        customCommand: SessionCommand,
        args: Bundle
    ): ListenableFuture<SessionResult> {
        when (customCommand.customAction) {
            PlaybackContract.COMMAND_LOAD -> {
                request = PlaybackBundleCodec.decode(args.getBundle(PlaybackContract.ARG_REQUEST) ?: Bundle.EMPTY)
                failedSources.clear()
                // The first source is prepared but not played; playback starts only when a
                // controller asks for it.
                selectSource(0, play = false)
            }
            // Bundle getters return 0 and false for missing keys, so a call with no arguments
            // re-prepares source 0 paused.
            PlaybackContract.COMMAND_SELECT_SOURCE ->
                selectSource(args.getInt(PlaybackContract.ARG_SOURCE_INDEX), args.getBoolean(PlaybackContract.ARG_PLAY))
            PlaybackContract.COMMAND_SET_SHAKE -> setShake(args.getBoolean(PlaybackContract.ARG_ENABLED))
            // Dropping the request before stopSelf means any late player error finds no request
            // and does nothing.
            PlaybackContract.COMMAND_CLOSE -> {
                player.stop()
                player.clearMediaItems()
                request = null
                setShake(false)
                stopSelf()
            }
            else -> return Futures.immediateFuture(SessionResult(SessionResult.RESULT_ERROR_NOT_SUPPORTED))
        }
        return Futures.immediateFuture(SessionResult(SessionResult.RESULT_SUCCESS))
    }

    /**
     * Negative or too-large indexes fall out through getOrNull, which leaves the current item and
     * sourceIndex unchanged.
     */
    private fun selectSource(index: Int, play: Boolean) {
        val current = request ?: return
        val source = current.sources.getOrNull(index) ?: return
        sourceIndex = index
        // For request id "article:42" and index 1 the media id is "article:42#1"; the extras carry
        // the total source count, e.g. 3.
        val item = MediaItem.Builder()
            .setMediaId("${current.id}#$index")
            .setUri(source.url)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(current.title)
                    .setExtras(Bundle().apply { putInt(PlaybackSnapshot.SOURCE_COUNT_KEY, current.sources.size) })
                    .build()
            )
            .build()
        // The stand-in interceptor of the app's client and this source's headers reach every request.
        val dataSource = DefaultDataSource.Factory(
            this,
            OkHttpDataSource.Factory(AppHttpClients.standard).setDefaultRequestProperties(source.headers)
        )
        player.setMediaSource(DefaultMediaSourceFactory(dataSource).createMediaSource(item))
        // This is set before prepare, so a switch made while playing resumes on the new source
        // once it is ready.
        player.playWhenReady = play
        player.prepare()
    }

    // A failed source gives way to the next one not yet tried; once all have failed the error stays.
    override fun onPlayerError(error: PlaybackException) {
        val current = request ?: return
        // The failed index is recorded before the lookup so the lookup can skip it along with
        // earlier failures.
        failedSources += sourceIndex
        // player.playWhenReady is passed on, so a fallback from a paused LOAD is prepared paused
        // too.
        RadioPlaybackLines.nextUntriedIndex(sourceIndex, current.sources.size, failedSources)
            ?.let { selectSource(it, player.playWhenReady) }
    }

    private fun setShake(enabled: Boolean) {
        val sensors = getSystemService(SensorManager::class.java) ?: return
        if (enabled && !shakeRegistered) {
            val accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
            shakeDetector.reset()
            // registerListener returns false on failure, which keeps the flag false so a later
            // enable tries again.
            shakeRegistered = sensors.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
        } else if (!enabled && shakeRegistered) {
            sensors.unregisterListener(this)
            shakeRegistered = false
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        // Event timestamps are in nanoseconds; dividing by 1_000_000 gives milliseconds, e.g.
        // 2_500_000_000 ns becomes 2500.
        if (shakeDetector.onAcceleration(x, y, z, event.timestamp / 1_000_000L)) {
            if (player.isPlaying) player.pause() else player.play()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    /**
     * The sensor listener is removed first, then the session is released before the player it
     * wraps.
     */
    override fun onDestroy() {
        setShake(false)
        session.release()
        player.release()
        super.onDestroy()
    }
}
