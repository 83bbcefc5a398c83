/*
 * Robolectric tests for the assessment screens, run against StandInServer with a member already
 * logged in. open walks from launch, through consent when asked, into 测评 and then the given steps;
 * shows waits briefly and asserts text on screen. The tests cover maintenance closure, resuming
 * answers, saving, copying and deleting a record, paid reports with no balance, an unconfirmed
 * charge, fun tests and articles.
 */
package cn.syvinia.app.assessment

import android.content.ClipboardManager
import android.content.Context
import cn.syvinia.app.storage.TokenStore
import cn.syvinia.app.ui.NativeListActivity
import cn.syvinia.standin.StandInResponse
import cn.syvinia.standin.StandInServer
import cn.syvinia.standin.memberToken
import cn.syvinia.standin.Walker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AssessmentTest {
    private val server = StandInServer()
    /**
     * A getter, so each use fetches the application of the current test run.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val sds = "SDS抑郁自评量表"

    @Before
    fun pointAtStandIn() {
        System.setProperty("syvinia.standIn", server.start())
        // A saved login is needed before launch so the member-only screens open.
        TokenStore(app).saveLogin(server.memberToken("测试会员"), "1", "测试会员")
    }

    @After
    fun stop() = server.stop()

    /** From the launch (through the consent when it is asked) to 测评, then [steps]. */
    private fun open(vararg steps: String): Walker = Walker(server).start(NativeListActivity::class.java).apply {
        if (screen().contains("同意并进入")) steps("我已阅读并同意《用户使用协议》和《隐私政策》", "同意并进入")
    }.shows("  - 测评\n").steps("测评", *steps)

    /** Asserts what the screen shows; a reply still on its way gets a few more settles first. */
    private fun Walker.shows(vararg texts: String): Walker = apply {
        repeat(3) { if (texts.any { !screen().contains(it) }) settle() }
        texts.forEach { assertTrue("missing \"$it\" in\n${screen()}", screen().contains(it)) }
    }

    /** Answers every SDS question with its first option and submits. */
    private fun Walker.answerSds(from: Int = 1): Walker = apply {
        // Answers questions from through 20: from = 4 gives 21 − 4 = 17 answers.
        repeat(21 - from) { step("没有或很少时间") }
        shows("已完成全部题目，请提交。").step("提交")
    }

    @Test
    fun p0_maintenance_keeps_the_tests_closed() {
        server.route("/api/v1/assessment_status.asp") {
            server.ok(mapOf("enabled" to false, "allowed" to false, "maintenance_message" to "测评系统维护中，预计今晚恢复。"))
        }
        val screen = open().screen()
        assertTrue(screen, screen.contains("测评系统维护中，预计今晚恢复。") && !screen.contains("专业测评"))
    }

    @Test
    fun p1_answers_resume_after_leaving_and_give_the_score() {
        // After three answers, back and start again must resume at question 4 with the third
        // answer still marked.
        val walker = open("专业测评", sds, "开始测试").shows("第1题，共20题：${sds}第1题")
            .steps("没有或很少时间", "少部分时间", "相当多时间").shows("第4题，共20题")
            .steps("back", "开始测试").shows("第4题，共20题").step("上一题").shows("  - 相当多时间 | 已选").step("下一题")
        // The raw score 23 fits 1 + 2 + 3 for the first three options chosen plus 1 for each of
        // the other 17, and 28.75 is 23 × 1.25.
        walker.answerSds(from = 4).shows("量表：$sds", "原始分：23", "标准分：28.75", "结果：正常范围")
    }

    @Test
    fun p2_save_history_share_and_delete() {
        open("专业测评", sds, "开始测试").answerSds().step("保存到我的测评")
            .shows("title: $sds", "status: 已保存到我的测评，保存本身不扣积分。", "测评时间：2026-01-02 10:00:00").step("复制完整测评资料")
            .shows("status: 完整测评资料已复制。")
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertTrue(clip.toString(), clip.startsWith("$sds\n测评时间：2026-01-02"))
        open("专业测评", "我的测评")
            .shows("  - $sds，2026-01-02，正常范围").step("$sds，2026-01-02，正常范围").steps("删除记录", "确定")
            .shows("title: 我的测评", "  - 还没有测评记录")
    }

    @Test
    fun p3_deep_report_charge_answers_insufficient_balance() {
        open("专业测评", sds, "开始测试").answerSds().step("深度解读")
            .shows("生成深度解读将扣除 5 积分，当前余额 0 积分", "当前余额不足。").step("确认生成")
            .shows("title: $sds", "status: 积分余额不足，本次操作未完成，也未扣除积分。", "[深度解读]")
    }

    @Test
    fun p3_unsettled_charge_is_checked_again_never_charged_twice() {
        var quotes = 0
        var confirms = 0
        // The predicate counts quote requests (no confirm_charge=1); confirm requests always get a
        // 502 with an empty body, leaving the charge unsettled.
        server.route("/api/v1/assessment_report.asp", { request ->
            (request.param("confirm_charge") == "1").also { if (!it) quotes++ }
        }) { confirms++; StandInResponse(502, ByteArray(0)) }
        open("专业测评", sds, "开始测试").answerSds().steps("保存到我的测评", "深度解读", "确认生成")
            .shows("服务器处理结果暂时无法确认", "[核对深度解读结果]").step("核对深度解读结果")
            .shows("[核对深度解读结果]")
        // One quote and two confirms: the recheck resends the confirm instead of requesting a new
        // quote.
        assertEquals(1, quotes)
        assertEquals(2, confirms)
    }

    @Test
    fun p4_wen_answer_charge_answers_insufficient_balance() {
        open("专业测评", sds, "开始测试").answerSds().steps("保存到我的测评", "问爱")
            .shows("问题：请结合我的${sds}测评结果给我建议。").step("确定").shows("status: 积分余额不足。")
    }

    @Test
    fun p5_p6_fun_test_score_and_ai_report() {
        // The fun test has ten questions, each answered with the same option before submitting.
        val walker = open("心理自测", "压力应对小测").shows("第1题，共10题")
        repeat(10) { walker.step("比较符合") }
        walker.step("提交").shows("结果：压力应对小测：较高", "得分：67").step("AI解读：我的结果说明了什么？")
            .shows("本次将扣除 3 积分").step("确定").shows("status: 积分余额不足，本次未扣除积分。")
    }

    @Test
    fun p7_extended_learning_article() {
        // The list showing a next-page row confirms paging before an article is opened.
        open("延伸学习", "心理常识").shows("  - 下一页").step("心理常识第2篇").shows("心理常识第2篇的正文。")
    }
}
