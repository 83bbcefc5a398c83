/*
 * Tests the ask feature. One UI walk has a question fail on balance while still being kept as a
 * group that can be favorited and deleted. Other tests check WenConversationPolicy grouping and
 * row text, and WenReferenceRouter, directly. The @Before method saves a login for 文文 in
 * TokenStore after starting the server, so the walk starts signed in.
 */
package cn.syvinia.app.member

import cn.syvinia.app.model.WenChatMessage
import cn.syvinia.app.model.WenMessageRole.ASSISTANT
import cn.syvinia.app.model.WenMessageRole.USER
import cn.syvinia.app.model.WenReference
import cn.syvinia.app.repository.WenConversationPolicy
import cn.syvinia.app.repository.WenReferenceDestination
import cn.syvinia.app.repository.WenReferenceRouter
import cn.syvinia.app.storage.TokenStore
import cn.syvinia.app.ui.NativeListActivity
import cn.syvinia.standin.StandInServer
import cn.syvinia.standin.Walker
import cn.syvinia.standin.memberToken
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WenTest {
    private val server = StandInServer()

    @Before
    fun pointAtStandIn() {
        System.setProperty("syvinia.standIn", server.start())
        TokenStore(RuntimeEnvironment.getApplication()).saveLogin(server.memberToken("文文"), "1", "文文")
    }

    @After
    fun stop() = server.stop()

    private fun Walker.shows(vararg texts: String) = apply { texts.forEach { assertTrue(screen(), screen().contains(it)) } }

    @Test
    fun m16_ask_meets_insufficient_balance_then_group_saved_to_favorites_and_removed() {
        val walker = Walker(server).start(NativeListActivity::class.java)
            .steps("我已阅读并同意《用户使用协议》和《隐私政策》", "同意并进入", "会员", "快速问爱", "=什么是读屏软件", "提问")
        // Even with the balance error, the question stays in the list as group 1.
        walker.shows("status: 积分余额不足。", "  - 第1组：什么是读屏软件\n")
        walker.steps("确定", "第1组：什么是读屏软件", "收藏本组").shows("已加入云收藏。")
        walker.steps("确定", "back", "问爱收藏", "什么是读屏软件").shows("  - 我的提问：什么是读屏软件\n")
        walker.steps("back", "back", "第1组：什么是读屏软件", "删除本组").shows("status: 已删除本组问答。")
        assertFalse(walker.screen().contains("第1组"))
    }

    @Test
    fun wen_groups_pair_questions_with_answers_and_label_follow_ups() {
        fun msg(id: String, role: cn.syvinia.app.model.WenMessageRole) = WenChatMessage(id, role, "内容$id", 0)
        val messages = listOf(msg("1", USER), msg("2", USER), msg("3", ASSISTANT), msg("4", ASSISTANT))
        val groups = WenConversationPolicy.groups(messages)
        // A user message opens a group and the assistant reply that follows joins it. Message 1
        // has no reply, 2 takes 3, and 4, an answer with no open question, stands alone.
        assertEquals(listOf(listOf("1"), listOf("2", "3"), listOf("4")), groups.map { g -> g.messages.map { it.id } })
        // Index 2 is labelled group 3, because group numbers count from 1.
        assertEquals("第3组：小爱的回答", WenConversationPolicy.groupRowText(groups[2], 2))
        assertEquals("我的追问：内容2", WenConversationPolicy.rowText(messages, 1))
        // A 401-character message gets a hint appended for opening the full text.
        assertTrue(WenConversationPolicy.rowText(listOf(WenChatMessage("5", USER, "字".repeat(401), 0)), 0).endsWith("按回车或双击查看完整内容"))
    }

    @Test
    fun wen_references_route_by_source_then_url() {
        fun route(url: String, source: String? = null, id: String? = null) =
            WenReferenceRouter.route(WenReference(id = id, url = url, source = source)).let { it.destination to it.id }
        // The same URL routes to BAOYI with source baoyi and to ZHENGDU without it, so the source
        // is checked before the URL. The id comes from the thread number in the path.
        assertEquals(WenReferenceDestination.BAOYI to "42", route("https://www.zd.hk/thread-42-1-1.html", source = "baoyi"))
        assertEquals(WenReferenceDestination.ZHENGDU to "42", route("https://www.zd.hk/thread-42-1-1.html"))
        // The id is taken from program_id, not from the id parameter.
        assertEquals(WenReferenceDestination.VOICE_BUS to "7", route("https://www.vbus.cc/p?id=3&program_id=7"))
        assertEquals(WenReferenceDestination.KNOWLEDGE to "5", route("https://app-home.example/api/v1/knowledge_detail.asp?id=5"))
        assertEquals(WenReferenceDestination.ARTICLE to "9", route("/news/a.html", id = "9"))
        // An unrecognised host falls through to EXTERNAL with an empty id.
        assertEquals(WenReferenceDestination.EXTERNAL to "", route("https://example.org/x"))
    }
}
