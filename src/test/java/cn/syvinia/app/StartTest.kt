/*
 * Robolectric tests for the first launch and app start. Each test starts a StandInServer and sets
 * its address as the syvinia.standIn system property before any screen is walked. Walker drives
 * NativeListActivity by text steps and renders screens as text, which the assertions search. Other
 * tests check row accessibility on view reuse and the crash logging order.
 */
package cn.syvinia.app

import android.content.Context
import android.widget.FrameLayout
import cn.syvinia.app.legal.LegalConsentRepository
import cn.syvinia.app.ui.AccessibleRow
import cn.syvinia.app.ui.AccessibleRowAdapter
import cn.syvinia.app.ui.NativeListActivity
import cn.syvinia.standin.StandInServer
import cn.syvinia.standin.Walker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * A fresh server per test instance, started in pointAtStandIn and stopped in stop.
     */
    private val server = StandInServer()
    private val checkbox = "我已阅读并同意《用户使用协议》和《隐私政策》"

    @Before
    fun pointAtStandIn() {
        System.setProperty("syvinia.standIn", server.start())
    }

    @After
    fun stop() {
        server.stop()
    }

    @Test
    fun c1_consent_gate_then_main_menu() {
        val walker = Walker(server).start(NativeListActivity::class.java)
        assertTrue(walker.screen(), walker.screen().contains("[同意并进入] (disabled)"))
        walker.step(checkbox)
        // The trailing newline makes sure the button line no longer ends in "(disabled)" after the
        // box is ticked.
        assertTrue(walker.screen().contains("[同意并进入]\n"))
        walker.step("同意并进入")
        val menu = walker.screen()
        assertTrue(menu, menu.startsWith("== NativeListActivity"))
        listOf("资讯", "快查", "音频", "盲网", "会员", "通知").forEach { assertTrue(menu.contains("  - $it\n")) }
        val repository = LegalConsentRepository(RuntimeEnvironment.getApplication())
        // After agreeing, the stored consent must match the cached documents, which is what lets
        // the second launch skip the gate.
        assertTrue(LegalConsentRepository.isCurrent(repository.loadLocal(), repository.loadCachedDocuments()))

        // With the consent stored, the next launch goes straight to the main menu.
        val again = Walker(server).start(NativeListActivity::class.java)
        assertTrue(again.screen().startsWith("== NativeListActivity"))
    }

    @Test
    fun c1_a_row_offers_only_the_actions_it_has_when_its_view_is_reused() {
        val adapter = AccessibleRowAdapter({ _, _ -> }, { _, _ -> true })
        adapter.submit(listOf(AccessibleRow("a", "收藏", longActionLabel = "删除收藏"), AccessibleRow("b", "说明", readOnly = true)))
        val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        adapter.onBindViewHolder(holder, 0)
        // Binding row b into the holder that showed row a checks that the read-only row clears a's
        // click handling and its long action label.
        adapter.onBindViewHolder(holder, 1)
        assertFalse(holder.root.isClickable)
        assertTrue(holder.root.createAccessibilityNodeInfo().actionList.none { it.label == "删除收藏" })
    }

    @Test
    fun c1_refused_consent_closes_the_app() {
        val walker = Walker(server).start(NativeListActivity::class.java)
        // Back on the consent screen asks to exit instead of proceeding.
        walker.step("back")
        assertTrue(walker.screen(), walker.screen().contains("退出视障通"))
        walker.step("退出")
        assertTrue(walker.closed)
        val prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(LegalConsentRepository.PREFERENCES_NAME, Context.MODE_PRIVATE)
        // Refusing must not store any consent record.
        assertEquals(null, prefs.getString(LegalConsentRepository.KEY_CONSENT_JSON, null))
    }

    @Test
    fun c3_uncaught_exception_is_logged_before_the_previous_handler() {
        val app = RuntimeEnvironment.getApplication() as SyviniaApplication
        var previousRan = false
        // The previous handler is set before onCreate so the app's handler wraps it; it records
        // whether the log file already existed when it ran, proving the order.
        Thread.setDefaultUncaughtExceptionHandler { _, _ ->
            previousRan = File(app.noBackupFilesDir, "diagnostics").list().orEmpty().isNotEmpty()
        }
        app.onCreate()
        Thread.getDefaultUncaughtExceptionHandler()!!
            .uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        // Exactly one log file must exist, named with the error- prefix and .log suffix.
        val log = File(app.noBackupFilesDir, "diagnostics").listFiles().orEmpty().singleOrNull()
        assertNotNull(log)
        assertTrue(log!!.name.startsWith("error-") && log.name.endsWith(".log"))
        assertTrue(log.readText().contains("Type: java.lang.IllegalStateException"))
        assertTrue(previousRan)
    }
}
