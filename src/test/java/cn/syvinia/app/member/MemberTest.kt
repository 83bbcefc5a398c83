/*
 * Walks the member centre of NativeListActivity against a StandInServer: registration, one-click
 * and password login, email-code sign-up, security questions, the nickname cooldown, check-in,
 * rankings and announcements. It also checks the server's member records directly. center() stops
 * at the member centre while signed out, and registered() continues by signing up alice, so most
 * tests begin from a fresh signed-in account. The last test exercises EmailAuthSessionState
 * directly over a new SavedStateHandle.
 */
package cn.syvinia.app.member

import androidx.lifecycle.SavedStateHandle
import cn.syvinia.app.ui.EmailAuthSessionState
import cn.syvinia.app.ui.NativeListActivity
import cn.syvinia.standin.StandInServer
import cn.syvinia.standin.Walker
import cn.syvinia.standin.emailCode
import cn.syvinia.standin.memberToken
import cn.syvinia.standin.members
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MemberTest {
    private val server = StandInServer()

    @Before
    fun pointAtStandIn() {
        System.setProperty("syvinia.standIn", server.start())
    }

    @After
    fun stop() = server.stop()

    private fun center() = Walker(server).start(NativeListActivity::class.java)
        .steps("我已阅读并同意《用户使用协议》和《隐私政策》", "同意并进入", "会员")

    private fun registered() = center().steps("通行证注册", "=alice", "=pw123456", "=pw123456", "=爱丽丝", "注册")

    private fun Walker.shows(vararg texts: String) = apply { texts.forEach { assertTrue(screen(), screen().contains(it)) } }

    @Test
    fun m2_register_after_challenge_signs_in() {
        registered().shows("status: 注册成功，已自动登录。", "  - 会员信息\n", "  - 退出登录\n")
        // Confirms that the nickname typed on the form reached the server's account record, not
        // only the screen.
        assertEquals("爱丽丝", server.members.accounts.getValue("alice").nickname)
    }

    @Test
    fun m1_m18_logout_keeps_one_click_login_then_password_login_and_forget() {
        val walker = registered().step("退出登录")
        walker.shows("status: 已退出登录。", "  - 一键登录：爱丽丝\n")
        walker.step("一键登录：爱丽丝").shows("status: 一键登录成功。", "  - 退出登录\n")
        walker.steps("退出登录", "通行证登录", "=alice", "=wrong", "登录").shows("status: 用户名或密码错误")
        walker.steps("back", "通行证登录", "=alice", "=pw123456", "登录").shows("status: 登录成功\n")
        walker.steps("退出登录", "清除一键登录记录", "清除").shows("status: 一键登录记录已清除")
        // After clearing, no one-click row may remain anywhere on the screen.
        assertFalse(walker.screen().contains("一键登录："))
    }

    @Test
    fun m3_email_code_registers_and_signs_in() {
        val walker = center().steps("邮箱登录注册", "=me@example.cn", "=小明", "获取验证码")
        walker.shows("验证码已发送，请检查邮箱。验证码10分钟内有效。")
        walker.steps("确定", "=${emailCode("me@example.cn")}", "登录或注册").shows("邮箱注册成功，已自动登录。")
        walker.step("确定").shows("title: 会员中心", "  - 退出登录\n")
        assertEquals("小明", server.members.accounts.getValue("me@example.cn").nickname)
    }

    @Test
    fun m3_a_lapsed_email_challenge_sends_the_member_back_to_a_new_code() {
        val walker = center().steps("邮箱登录注册", "=me@example.cn", "获取验证码", "确定")
        // Dropping every pending challenge on the server makes the code submitted next refer to an
        // unknown challenge.
        server.members.emailChallenges.clear()
        walker.steps("=小明", "=123456", "登录或注册").shows("邮箱验证请求无效，请重新获取验证码。")
        // The app must forget the stale challenge id and leave it empty, so the member has to
        // request a new code.
        assertEquals("", (walker.activity as NativeListActivity).viewModel.emailAuthSession.challengeId)
    }

    @Test
    fun m4_m5_security_question_set_then_password_reset_with_it() {
        val walker = registered().steps("密保，尚未设置", "=北京", "=pw123456", "保存")
        walker.shows("status: 安全密保已保存。", "  - 密保，已设置\n")
        walker.steps("退出登录", "通行证登录", "忘记密码", "=alice", "=上海", "=new123", "=new123", "重置密码")
        walker.shows("密保问题或答案不正确")
        walker.steps("back", "通行证登录", "忘记密码", "=alice", "=北京", "=new123", "=new123", "重置密码")
        walker.shows("status: 密码修改成功，请使用新密码登录。")
        walker.steps("=alice", "=new123", "登录").shows("status: 登录成功\n")
    }

    @Test
    fun m6_member_info_and_nickname_with_cooldown() {
        val walker = registered().step("会员信息").shows("  - 昵称：爱丽丝\n", "  - 通行证名称：alice\n", "  - 积分：0\n")
        walker.steps("设置昵称", "=小爱", "保存").shows("status: 昵称已由爱丽丝修改为小爱。", "  - 昵称：小爱\n")
        // A second nickname change right after the first is refused with a cooldown message.
        walker.step("设置昵称").shows("status: 当前仍在昵称修改冷却期，可在")
    }

    @Test
    fun m7_check_in_once_a_day() {
        val walker = registered().step("每日签到").shows("  - 您今日签到获得5积分，10金币。\n", "  - 当前余额：5 积分\n")
        assertFalse(walker.screen().contains("已经签到过了"))
        // Returning and checking in again gives no further reward, and the balance stays at 5.
        walker.steps("back", "每日签到").shows("  - 您今天已经签到过了，请明天再来。\n", "  - 当前余额：5 积分\n")
    }

    @Test
    fun m8_member_ranking_when_logged_out() {
        // Called only to create bob's account on the server, so that his coin total can be set for
        // the ranking.
        server.memberToken("bob")
        server.members.accounts.getValue("bob").coin = 30
        center().steps("会员排行", "金币排行").shows("  - 第1名，bob，30金币\n", "  - 刷新排行榜\n")
    }

    @Test
    fun m9_latest_announcements_paged_and_read() {
        val walker = registered().steps("最新公告", "下一页").shows("  - 会员公告21\n", "  - 上一页\n")
        walker.step("会员公告21").shows("title: 会员公告21", "  - 这是会员公告21的正文。\n")
    }

    @Test
    fun m3_registration_challenge_is_usable_only_between_ready_and_expiry() {
        val session = EmailAuthSessionState(SavedStateHandle())
        // Times are elapsed-realtime milliseconds. The challenge is ready from 1_000 + 3 s = 4_000
        // and gone at 1_000 + 10 s = 11_000, which the three reads below check at each edge.
        session.saveRegistrationChallenge("c1", notBeforeSeconds = 3, expiresSeconds = 10, nowElapsedRealtime = 1_000)
        assertEquals("", session.registrationChallengeId(3_999))
        assertEquals("c1", session.registrationChallengeId(4_000))
        assertEquals("", session.registrationChallengeId(11_000))
        session.saveChallenge("e1", expiresSeconds = 600, resendAfterSeconds = 60, nowElapsedRealtime = 0)
        // One millisecond after saving, 59.999 s remain and are reported as 60, so partial seconds
        // round up.
        assertEquals(60, session.remainingResendSeconds(1))
        session.email = "a@b.cn"
        // Changing the draft leaves the saved email untouched.
        session.updateDraftEmail("changed@b.cn")
        assertEquals("a@b.cn", session.email)
        session.close()
        // close() ends the resend wait.
        assertEquals(0, session.remainingResendSeconds(1))
    }
}
