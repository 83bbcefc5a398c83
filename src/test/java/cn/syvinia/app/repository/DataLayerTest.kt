/*
 * Checks TokenStore's session bookkeeping directly on Robolectric preferences, and the stock quote
 * text built from a parsed JSON reply.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.Member
import cn.syvinia.app.storage.TokenStore
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    @Test
    fun m1_remembered_refresh_replaces_session_and_stale_rejection_keeps_it() {
        val store = TokenStore(RuntimeEnvironment.getApplication())
        store.saveLogin("t1", "7", "ann", Member(id = "7", nickname = "ann"), rememberToken = "r1", rememberSaved = true)
        assertEquals("ann", store.getRememberedLogin()?.displayName)

        // The refresh swaps in the new token and member, and the username follows the new
        // nickname.
        store.markRememberedRefreshed("t2", Member(id = "7", nickname = "ann2"))
        assertEquals("t2", store.getToken())
        assertEquals("ann2", store.username)
        // A rejection of the old token must not sign out the refreshed session.
        store.compareAndClear("t1")
        assertEquals("t2", store.getToken())
        // Only a matching token clears the session; the member snapshot goes with it, while the
        // remembered token stays.
        store.compareAndClear("t2")
        assertNull(store.getToken())
        assertNull(store.getMemberSnapshot())
        assertEquals("r1", store.getRememberedLogin()?.token)
    }

    @Test
    fun u5_quote_text_reads_what_the_parser_fills() {
        val json = """{"success":true,"data":{"name":"浦发银行","code":"600000","price":10.5,
            "change_5d_percent":1.25,"change_60d_percent":-3.5,"pe_ttm":6.2,"pe_static":5.9,
            "pe_dynamic":6.1,"pb":0.45}}"""
        // The reply is parsed by StockResponseParser and formatted by StockTextFormatter; each
        // percentage and ratio is expected in the text just as the JSON gives it, and a failing
        // assertion prints the whole text.
        val text = StockTextFormatter.quote(StockResponseParser.quote(JsonParser.parseString(json)))
        assertTrue(text, text.contains("5日：1.25%") && text.contains("60日：-3.5%"))
        assertTrue(text, text.contains("滚动6.2倍，静态5.9倍，动态6.1倍，市净率：0.45倍"))
    }
}
