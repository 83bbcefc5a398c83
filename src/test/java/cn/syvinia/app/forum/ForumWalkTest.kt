/*
 * Base class for the forum tests. Each test gets its own StandInServer, started before the test
 * and stopped after it. forum() replays the consent gate and 盲网 ahead of the caller's steps. shows
 * and hides return the Walker, so checks chain with steps, and both put the whole screen in the
 * failure message.
 */
package cn.syvinia.app.forum

import cn.syvinia.app.ui.NativeListActivity
import cn.syvinia.standin.StandInServer
import cn.syvinia.standin.Walker
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before

/** Starts the app against the in-process stand-in and walks from the launch into 盲网. */
abstract class ForumWalkTest {
    private val server = StandInServer()

    @Before
    fun pointAtStandIn() {
        System.setProperty("syvinia.standIn", server.start())
    }

    @After
    fun stop() = server.stop()

    fun forum(vararg steps: String): Walker = Walker(server).start(NativeListActivity::class.java)
        .steps("我已阅读并同意《用户使用协议》和《隐私政策》", "同意并进入", "盲网", *steps)

    fun Walker.shows(vararg texts: String) = apply { texts.forEach { assertTrue(screen(), screen().contains(it)) } }

    fun Walker.hides(text: String) = apply { assertFalse(screen(), screen().contains(text)) }
}
