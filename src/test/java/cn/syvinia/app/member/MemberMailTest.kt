/*
 * Covers member mail for a registered account: unread counts, claiming and deleting, a lost
 * session, paging after a delete, the reminder timing rule and a recharge order. registered()
 * signs alice up through the UI, which leaves a welcome mail with a claimable attachment on the
 * server.
 */
package cn.syvinia.app.member

import cn.syvinia.app.ui.MemberMailReminderPolicy
import cn.syvinia.app.ui.MemberMailUiController
import cn.syvinia.app.ui.NativeListActivity
import cn.syvinia.standin.StandInServer
import cn.syvinia.standin.Walker
import cn.syvinia.standin.members
import cn.syvinia.standin.sendMemberMail
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MemberMailTest {
    private val server = StandInServer()
    /**
     * Row label of that welcome mail. It embeds today's date, so it matches only when built on the
     * same day the mail is sent.
     */
    private val welcome = "欢迎加入会员，未读，有可领取附件，发送时间${LocalDate.now()}"

    @Before
    fun pointAtStandIn() {
        System.setProperty("syvinia.standIn", server.start())
    }

    @After
    fun stop() = server.stop()

    private fun registered() = Walker(server).start(NativeListActivity::class.java).steps(
        "我已阅读并同意《用户使用协议》和《隐私政策》", "同意并进入", "会员", "通行证注册", "=alice", "=pw123456", "=pw123456", "=爱丽丝", "注册",
    )

    private fun Walker.shows(vararg texts: String) = apply { texts.forEach { assertTrue(screen(), screen().contains(it)) } }

    @Test
    fun m10_unread_count_claim_delete_and_lost_login() {
        val walker = registered().steps("会员邮箱", "返回会员中心")
        walker.shows("status: 您有1封未读会员邮件。", "  - 会员邮箱，1封未读邮件\n")
        walker.steps("会员邮箱，1封未读邮件", welcome, "领取这封邮件附件").shows("status: 已领取：积分100个，金币50个。")
        assertEquals(100, server.members.accounts.getValue("alice").points)
        walker.step("删除这封邮件").shows("status: 会员邮件已删除。", "会员邮箱暂无邮件。")
        // Clearing the server's sessions makes the next refresh fail as signed out, and the app
        // answers by showing the login row.
        server.members.sessions.clear()
        walker.step("刷新邮件列表").shows("status: 登录已失效，请重新登录。", "  - 通行证登录\n")
    }

    @Test
    fun m10_delete_of_a_page_s_last_mail_shows_the_page_before_focused_near_it() {
        repeat(10) { server.sendMemberMail("alice", "通知$it") }
        // With ten extra mails there are eleven in all, so the second page holds only 通知0.
        // Deleting it must fall back to the first page and drop the next-page row.
        val walker = registered().steps("会员邮箱，10封未读邮件", "下一页", "通知0，未读，无附件，发送时间${LocalDate.now()}", "删除这封邮件")
        walker.shows("status: 会员邮件已删除。", "  - $welcome", "  - 通知1，未读")
        assertFalse(walker.screen().contains("下一页"))
        val ui = MemberMailUiController { null }
        // focusAfterDelete moves to the next id after the deleted one, to the previous id when the
        // last one was deleted, and to the refresh row when none remain.
        assertEquals("member_mail_open_8", ui.focusAfterDelete(5, listOf(3, 5, 8)))
        assertEquals("member_mail_open_5", ui.focusAfterDelete(8, listOf(3, 5, 8)))
        assertEquals("member_mail_refresh", ui.focusAfterDelete(3, listOf(3)))
    }

    @Test
    fun m10_reminder_waits_ten_quiet_minutes_unless_new_mail_arrives() {
        val policy = MemberMailReminderPolicy()
        assertTrue(policy.observe("s", 1, 4, 0))
        assertFalse(policy.observe("s", 1, 4, 60_000))
        assertTrue(policy.observe("s", 2, 5, 120_000))
        // New counts at 120_000 restart the quiet period. 719_999 is one millisecond short of ten
        // minutes later and stays quiet, 720_000 reaches it, and a different first argument at
        // 720_001 is reported at once.
        assertFalse(policy.observe("s", 2, 5, 719_999))
        assertTrue(policy.observe("s", 2, 5, 720_000))
        assertTrue(policy.observe("t", 2, 5, 720_001))
    }

    @Test
    fun m11_recharge_order_is_created_and_reads_unpaid() {
        val walker = registered().steps("在线充值", "积分小包，6元，600积分").shows("  - 订单号：R1-1\n")
        walker.step("查询支付状态").shows("status: 订单尚未支付，完成支付后请再次查询。")
        walker.steps("back", "充值记录").shows("  - R1-1，6元，未支付")
    }
}
