/*
 * Checks two playback rules with fixed inputs: a seek target is kept inside the media and refused
 * for live or unknown-length media, and a shake counts only when hard enough and outside the
 * cooldown.
 */
package cn.syvinia.app.playback

import cn.syvinia.app.ui.MediaSeekPolicy
import cn.syvinia.app.ui.ShakePlaybackDetector
import org.junit.Assert.assertEquals
import org.junit.Test

class PlaybackRulesTest {
    @Test
    fun c4_seek_stays_inside_the_media_and_never_on_live() {
        // 3,000 minus 5,000 clamps to 0, and 58,000 plus 5,000 clamps to the 60,000 duration.
        assertEquals(0L, MediaSeekPolicy.targetMillis(3_000, 60_000, -5_000))
        assertEquals(60_000L, MediaSeekPolicy.targetMillis(58_000, 60_000, 5_000))
        assertEquals(null, MediaSeekPolicy.targetMillis(3_000, 60_000, 5_000, isLive = true))
        assertEquals(null, MediaSeekPolicy.targetMillis(3_000, -1, 5_000))
    }

    @Test
    fun c4_shake_needs_force_and_waits_out_the_cooldown_from_the_last_accepted_shake() {
        val detector = ShakePlaybackDetector()
        val hard = 30f
        // The shake accepted at 100 makes 1_299 (1,199 ms later) too early and 1_300 (1,200 ms
        // later) accepted; the refused shake at 1_000 does not restart the wait.
        assertEquals(
            listOf(false, true, false, false, true),
            listOf(9.8f to 0L, hard to 100L, hard to 1_000L, hard to 1_299L, hard to 1_300L)
                .map { (x, at) -> detector.onAcceleration(x, 0f, 0f, at) }
        )
    }
}
