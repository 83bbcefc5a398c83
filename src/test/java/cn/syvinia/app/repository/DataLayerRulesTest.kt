/*
 * Exercises SyviniaRepository against StandInServer for the session rules: a wrong password signs
 * out while an unreachable server keeps the token, and the remembered login is refreshed at most
 * once a day and dropped once rejected. The third test drives AssessmentReportChargeStateMachine
 * with a charge that stays pending until the test completes it. It shows that a record stays
 * locked while pending, for a new machine on the same SavedStateHandle, and after an unknown
 * outcome.
 */
package cn.syvinia.app.repository

import androidx.lifecycle.SavedStateHandle
import cn.syvinia.app.model.AssessmentReportConfirmation
import cn.syvinia.app.storage.ClientDeviceIdStore
import cn.syvinia.app.storage.TokenStore
import cn.syvinia.app.ui.AssessmentReportChargePhase
import cn.syvinia.app.ui.AssessmentReportChargeStateMachine
import cn.syvinia.standin.StandInServer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataLayerRulesTest {
    private val server = StandInServer()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the repository is built inside a test, after the Before hook has set the server
     * property, and not when the test instance is constructed.
     */
    private val repository by lazy { SyviniaRepository(TokenStore(app), ClientDeviceIdStore(app)) }

    @Before
    fun pointAtStandIn() {
        System.setProperty("syvinia.standIn", server.start())
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun register(name: String) = runBlocking {
        // The cast throws if the challenge request fails, stopping the test at the first broken
        // step.
        val challenge = (repository.registrationChallenge() as AppResult.Success).value
        assertTrue(repository.register(name, "pw123456", "pw123456", name, challenge.challengeId) is AppResult.Success)
    }

    /** Ages the remembered login past its daily refresh, or swaps its token. */
    private fun editRemembered(token: String? = null) {
        // The Kotlin apply below only adds the optional token to the editor; commit then writes
        // both values synchronously, so the next maintainLogin reads them. A refreshed-at time of
        // 0 puts the last refresh long before today.
        app.getSharedPreferences("member_auth", 0).edit().putLong("remember_refreshed_at", 0L)
            .apply { if (token != null) putString("remember_token", token) }.commit()
    }

    @Test
    fun m1_wrong_password_signs_out_but_a_network_failure_keeps_the_session() = runBlocking {
        register("alice")
        assertTrue(repository.login("alice", "pw123456") is AppResult.Success)
        assertFalse(repository.token.isNullOrBlank())

        assertTrue(repository.login("alice", "wrong") is AppResult.Error)
        assertNull(repository.token)

        repository.login("alice", "pw123456")
        val token = repository.token
        // With the server stopped, the next login fails on the network rather than being rejected.
        server.stop()
        assertTrue(repository.login("alice", "pw123456") is AppResult.Error)
        assertEquals(token, repository.token)
    }

    @Test
    fun m1_remembered_login_refreshes_once_a_day_and_is_dropped_when_invalid() = runBlocking {
        register("bob")
        val session = repository.token
        // The first upkeep enrols the device and keeps the session.
        assertTrue(repository.maintainLogin() is AppResult.Success)
        assertNotNull(repository.rememberedLogin)
        assertEquals(session, repository.token)
        // Refreshed today: nothing is sent.
        assertNull((repository.maintainLogin() as AppResult.Success).value)

        editRemembered()
        // With the refresh time aged, the upkeep sends a refresh and the session token is
        // replaced.
        assertNotNull((repository.maintainLogin() as AppResult.Success).value)
        assertNotEquals(session, repository.token)
        assertTrue(repository.rememberedLogin!!.lastRefreshedAt > 0L)

        editRemembered(token = "revoked")
        assertTrue(repository.maintainLogin() is AppResult.Error)
        assertNull(repository.token)
        assertNull(repository.rememberedLogin)
    }

    @Test
    fun p3_a_second_report_charge_is_refused_until_the_first_settles() {
        val handle = SavedStateHandle()
        // Unconfined runs the launched charge at once, up to answer.await(), and resumes it inside
        // complete, so the state read right after is already settled.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val answer = CompletableDeferred<AssessmentReportConfirmation>()
        var charges = 0
        val confirm: suspend (String, String) -> AssessmentReportConfirmation = { _, _ -> charges++; answer.await() }
        val machine = AssessmentReportChargeStateMachine(handle, scope)

        assertTrue(machine.start("r1", "q1", "", confirm))
        assertFalse(machine.start("r1", "q2", "", confirm))
        // The saved PENDING state still locks the record after the process is recreated.
        assertFalse(AssessmentReportChargeStateMachine(handle, scope).start("r1", "q2", "", confirm))

        answer.complete(AssessmentReportConfirmation.Unknown)
        assertEquals(AssessmentReportChargePhase.UNKNOWN, machine.states.value["r1"]?.phase)
        assertFalse(machine.start("r1", "q2", "", confirm))
        assertEquals(1, charges)
    }
}
