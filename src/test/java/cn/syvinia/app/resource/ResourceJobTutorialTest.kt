/*
 * Walks NativeListActivity through the resource, job and tutorial areas with Walker, asserting on
 * the text Walker renders for the current screen, while StandInServer answers the requests. open
 * passes the consent screen and enters one menu area, optionally saving a member token first.
 * shows retries a few settles before failing. Paid actions are expected to end at an
 * insufficient-balance message, and one test parses a job page directly.
 */
package cn.syvinia.app.resource

import android.content.ClipboardManager
import android.content.Context
import androidx.media3.common.Player
import cn.syvinia.app.repository.JobResponseParser
import cn.syvinia.app.storage.JobPublishDraftStore
import cn.syvinia.app.storage.TokenStore
import cn.syvinia.app.ui.NativeListActivity
import cn.syvinia.standin.StandInServer
import cn.syvinia.standin.memberToken
import cn.syvinia.standin.Walker
import com.google.gson.JsonParser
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
class ResourceJobTutorialTest {
    private val server = StandInServer()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun pointAtStandIn() {
        System.setProperty("syvinia.standIn", server.start())
    }

    @After
    fun stop() = server.stop()

    /** From the launch through the consent to the menu row [area]; [signedIn] saves a member token first. */
    private fun open(area: String, signedIn: Boolean = false): Walker {
        // The token is saved before the activity starts, so the first screens already see a
        // member.
        if (signedIn) TokenStore(app).saveLogin(server.memberToken("测试会员"), "1", "测试会员")
        // The trailing newline in the shows check makes the menu row match as a whole line, not as
        // the start of a longer row.
        return Walker(server).start(NativeListActivity::class.java)
            .steps("我已阅读并同意《用户使用协议》和《隐私政策》", "同意并进入").shows("  - $area\n").step(area)
    }

    /** Asserts what the screen shows; a reply still on its way gets a few more settles first. */
    private fun Walker.shows(vararg texts: String): Walker = apply {
        // Up to three settles happen while any text is missing; the assertions then run regardless
        // and print the screen on failure.
        repeat(3) { if (texts.any { !screen().contains(it) }) settle() }
        texts.forEach { assertTrue("missing \"$it\" in\n${screen()}", screen().contains(it)) }
    }

    @Test
    fun r1_resource_lists_page_and_categories() {
        val walker = open("资源").shows("  - 官方推荐资源20\n", "  - 下一页").step("下一页").shows("官方推荐资源21", "会员分享资源1", "  - 上一页")
            .steps("上一页", "会员分享").shows("title: 会员分享", "会员分享资源12")
        // contains matches by prefix, so this also rules out items 10 to 19 of the official list,
        // not only item 1.
        assertFalse(walker.screen().contains("官方推荐资源1"))
    }

    @Test
    fun r2_resource_detail_demo_audio_and_copied_download_address() {
        val walker = open("资源").step("官方推荐资源3").shows("资源介绍：\n官方推荐资源3的介绍。", "下载信息已开放。")
        // The service controller is fetched before playing so its single session's player can be
        // inspected afterwards; it is destroyed before the clipboard is read.
        val player = walker.playback.get()
        walker.steps("播放音频", "复制下载地址")
        assertEquals(Player.STATE_READY, player.sessions.single().player.playbackState)
        walker.playback.destroy()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertEquals("下载地址：https://pan.example/s/o3\n提取码：k3", clip.toString())
    }

    @Test
    fun r3_buying_download_info_answers_insufficient_balance() {
        open("资源", signedIn = true).step("官方推荐资源1").shows("需支付 2 积分获取下载地址。")
            .steps("获取资源扣除2积分", "确定").shows("status: 积分余额不足")
    }

    @Test
    fun r4_r5_r6_publish_edit_and_top_own_resource() {
        // Publishing and each edit go to review; topping costs 8 points, which the member is
        // expected to lack.
        open("资源", signedIn = true).steps("发布资源", "=读屏教程合集", "=https://media.example/a.mp3", "=一套读屏教程。", "=2 GB", "夸克网盘",
            "=https://pan.example/s/new", "发布资源").shows("资源已提交，等待管理员审核。").step("确定")
            .shows("title: 我的资源", "读屏教程合集 | 等待审核").step("读屏教程合集")
            .shows("field: 一套读屏教程。", "field: 2 GB").steps("=abc1", "保存修改").shows("资源已保存，等待管理员审核。").step("确定")
            .shows("field: abc1").steps("置顶（扣除8积分）", "确定")
            .shows("积分余额不足")
    }

    @Test
    fun j1_j2_job_lists_and_a_post() {
        open("招聘").shows("  - 发布信息\n", "  - 招聘信息1 | ").step("求职").shows("title: 求职", "求职信息15")
            .step("求职信息2").shows("微信：wx82", "联系电话：13800000002", "[打开链接：https://jobs.example/8/2]")
    }

    @Test
    fun j1_a_list_beside_its_paging_fields_keeps_them() {
        val page = JobResponseParser.page(JsonParser.parseString("""{"items":[{"id":"1","title":"招聘信息1"}],"page":2,"total":45}"""))
        // The page number and total sit beside the items array and must survive parsing together
        // with the one item.
        assertEquals(listOf(2, 45, 1), listOf(page.page, page.total, page.items.size))
    }

    @Test
    fun j3_j4_j5_publish_top_and_delete_my_post() {
        val walker = open("招聘", signedIn = true).steps("发布信息", "求职", "=找一份客服工作", "=熟练使用读屏。", "=wx-me", "=138-0000-1111", "提交信息")
            .shows("已提交审核，等待管理员审核。").step("确定").shows("状态：等待审核", "field: 找一份客服工作")
        // The published title is expected in the draft store under the current member token.
        assertEquals("找一份客服工作", JobPublishDraftStore(app).get(TokenStore(app).getToken().orEmpty())?.title)
        walker.steps("置顶（扣除5积分）", "确定").shows("status: 积分余额不足")
            
        walker.steps("删除信息", "确定").shows("已删除信息。").step("确定").shows("title: 发布信息")
    }

    @Test
    fun t1_t2_tutorial_category_and_detail() {
        // The category rows must appear in this order as one block, ending with the publish and
        // own-list rows.
        open("教程").shows("  - AI\n  - 手机\n  - 电脑\n  - 生活\n  - 推拿\n  - 发布教程\n  - 我的教程").step("手机")
            .shows("手机教程1，分类：手机，作者：教程作者").step("下一页").shows("手机教程23").step("上一页")
            .step("手机教程1，分类：手机，作者：教程作者，时间：2026-01-14，第1篇教程的正文。 第一步，打开设置。")
            .shows("教程名称：\n手机教程1", "正文：\n第1篇教程的正文。\n第一步，打开设置。")
    }

    @Test
    fun t3_t4_publish_then_edit_under_my_tutorials_kept_after_logging_in_again() {
        // Publishing an empty form first must stop at the missing-title status. Later, three backs
        // reach the menu, and after signing out and back in the tutorial must still be listed.
        open("教程", signedIn = true).steps("发布教程", "发布教程").shows("status: 请填写教程标题。")
            .steps("=盲文入门", "=第一课：认识点位。", "发布教程").shows("教程已提交，状态：待审核。").steps("确定")
            .shows("title: 我的教程", "盲文入门，分类：AI，状态：待审核").step("盲文入门，分类：AI，状态：待审核，时间：2026-01-14")
            .shows("field: 第一课：认识点位。").steps("back", "back", "back", "会员", "退出登录", "通行证登录", "=测试会员", "=secret", "登录")
            .steps("back", "教程", "我的教程").shows("盲文入门，分类：AI，状态：待审核")
    }

    @Test
    fun t4_editing_keeps_a_body_that_begins_with_the_title() {
        // The body begins with the title text, and the edit form must still show the whole body.
        open("教程", signedIn = true).steps("发布教程", "=盲文入门", "=盲文入门先认识点位。", "发布教程", "确定")
            .step("盲文入门，分类：AI，状态：待审核，时间：2026-01-14").shows("field: 盲文入门先认识点位。")
    }
}
