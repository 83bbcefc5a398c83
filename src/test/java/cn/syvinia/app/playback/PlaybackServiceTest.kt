/*
 * Runs PlaybackService under Robolectric and drives it through the app's PlaybackConnection, while
 * StandInServer serves a generated WAV file. Every snapshot the connection reports lands in seen.
 * step performs an action, then advances the main looper until a snapshot matching its check
 * appears. Each test calls connect first, because it creates the service, binds the connection and
 * loads the request; the After hook destroys the service and stops the server.
 */
package cn.syvinia.app.playback

import android.content.ComponentName
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import androidx.media3.session.MediaSessionService
import cn.syvinia.standin.StandInResponse
import cn.syvinia.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlaybackServiceTest {
    private val server = StandInServer()
    /**
     * Filled by the connection's callback and cleared by step, so a check only sees snapshots
     * reported after its action.
     */
    private val seen = mutableListOf<PlaybackSnapshot>()
    private val service = Robolectric.buildService(PlaybackService::class.java)

    @After
    fun stop() {
        service.destroy()
        server.stop()
    }

    /**
     * Ten seconds of 8 kHz A-law: Robolectric has no decoder for it, so the player keeps time by
     * the clock the test moves, not by how fast a shadow AudioTrack swallows PCM.
     */
    private fun wav(): ByteArray = ByteBuffer.allocate(44 + 80_000).order(ByteOrder.LITTLE_ENDIAN).apply {
        // The RIFF size counts every byte after its own eight-byte header: the 44 header bytes
        // minus 8, plus the 80,000 data bytes.
        put("RIFF".toByteArray()); putInt(36 + 80_000); put("WAVEfmt ".toByteArray())
        putInt(16); putShort(6); putShort(1); putInt(8_000); putInt(8_000); putShort(1); putShort(8)
        put("data".toByteArray()); putInt(80_000)
    }.array()

    /** Runs [action], then waits until a snapshot that the user is shown passes [check]. */
    private fun step(what: String, action: () -> Unit = {}, check: (PlaybackSnapshot) -> Boolean): PlaybackSnapshot {
        seen.clear()
        action()
        val deadline = System.currentTimeMillis() + 10_000
        // Each pass moves the main looper's clock 10 ms and sleeps 5 ms of real time so the
        // player's threads and the server can progress; after 10 real seconds the assertion fails
        // and prints every snapshot seen.
        while (seen.none(check)) {
            assertTrue("$what: $seen", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
        return seen.first(check)
    }

    /** The app's own client, bound to the service the way MediaController binds on a device. */
    private fun connect(vararg sources: PlaybackSource): PlaybackConnection {
        System.setProperty("syvinia.standIn", server.start())
        val app = RuntimeEnvironment.getApplication()
        // Robolectric returns the binder from onBind for SERVICE_INTERFACE to any bind request for
        // PlaybackService, so the connection reaches the service as a session controller would.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlaybackService::class.java),
            service.create().get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        )
        return PlaybackConnection(app) { seen += it }.apply {
            start()
            load(PlaybackRequest("radio:1", "中国之声", "radio", sources.toList(), seekable = true))
        }
    }

    @Test
    fun c4_load_toggle_shake_switch_source_and_close_through_the_connection() {
        val referers = mutableListOf<String>()
        // Both sources use this path; the handler records the referer each request brings, or an
        // empty string when none is sent.
        server.route("/live/a.wav") { referers += it.headers["referer"].orEmpty(); StandInResponse(200, wav(), "audio/wav") }
        val connection = connect(
            PlaybackSource("http://ngcdn001.cnr.cn/live/a.wav", mapOf("Referer" to "https://cnr.cn/")),
            PlaybackSource("http://ngcdn002.cnr.cn/live/a.wav"),
        )
        val loaded = step("loaded, paused") { it.phase == PlaybackPhase.PAUSED }
        assertEquals("中国之声", loaded.title)
        assertEquals(0 to 2, loaded.sourceIndex to loaded.sourceCount)
        assertEquals("https://cnr.cn/", referers.first())

        step("playing", connection::toggle) { it.phase == PlaybackPhase.PLAYING }
        step("paused", connection::toggle) { it.phase == PlaybackPhase.PAUSED }

        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))
        // The accelerometer is added before shake is enabled, and the looper is idled so the
        // registration runs; exactly one listener is then expected.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also(sensors::addSensor)
        connection.setShakeEnabled(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, sensors.listeners.size)
        // 30 on one axis is the same hard value the rules test accepts; here it turns the paused
        // player to playing.
        step("playing after a shake", {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(30f, 0f, 0f)).build())
        }) { it.phase == PlaybackPhase.PLAYING }

        step("second source playing", { connection.selectSource(1, play = true) }) {
            it.sourceIndex == 1 && it.phase == PlaybackPhase.PLAYING
        }
        // The second source declares no headers, so the first source's Referer must not carry
        // over.
        assertEquals("", referers.last())

        step("closed", connection::stopAndClose) { it.phase == PlaybackPhase.IDLE && it.sourceCount == 0 }
        connection.release()
    }

    @Test
    fun c4_a_failing_source_gives_way_to_the_next() {
        server.route("/live/a.wav") { StandInResponse(200, wav(), "audio/wav") }
        // The first source's path has no route on the server, so loading it fails and the
        // connection is expected to move to index 1 and stop there, paused.
        connect(PlaybackSource("http://ngcdn001.cnr.cn/live/gone.wav"), PlaybackSource("http://ngcdn002.cnr.cn/live/a.wav"))
        step("second source ready") { it.sourceIndex == 1 && it.phase == PlaybackPhase.PAUSED }
    }

    @Test
    fun c4_a_lone_failing_source_leaves_its_error_shown() {
        connect(PlaybackSource("http://ngcdn001.cnr.cn/live/gone.wav"))
        step("error shown") { it.phase == PlaybackPhase.ERROR }
        // A further 100 ms of looper time must not replace ERROR with another phase.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        assertEquals(PlaybackPhase.ERROR, seen.last().phase)
    }
}
