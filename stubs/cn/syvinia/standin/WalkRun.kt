package cn.syvinia.standin

import android.app.Activity
import cn.syvinia.app.ui.NativeListActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * `stubs/walk STEP...`: starts the stand-in, points the app at it, launches the launcher (or the
 * activity of --activity) and takes each step, printing the screen after each. Not a test: it runs
 * only when named (-Dtest=WalkRun).
 */
@RunWith(RobolectricTestRunner::class)
class WalkRun {
    @Test
    fun walk() {
        val server = StandInServer()
        System.setProperty("syvinia.standIn", server.start())
        val steps = System.getProperty("walk.steps").orEmpty().split('\u0001').filter { it.isNotEmpty() }
        @Suppress("UNCHECKED_CAST")
        val start = System.getProperty("walk.activity")?.takeIf { it.isNotBlank() }
            ?.let { Class.forName(it) as Class<out Activity> } ?: NativeListActivity::class.java
        val walker = Walker(server)
        try {
            walker.playback
            walker.start(start)
            for (step in steps) {
                if (walker.closed) break
                walker.step(step)
            }
        } finally {
            File(System.getProperty("walk.out", "target/walk.txt")).writeText(walker.log.toString())
            server.stop()
        }
    }
}
