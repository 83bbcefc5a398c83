/*
 * Checks the notice column and the app update flow through NativeListActivity against a
 * StandInServer. It covers notice paging and detail, paid placement and refunds, the start-up
 * announcement and banners, and the download, verification and resume of an update package.
 * launch() accepts consent and enters the app, and placement() also registers alice and opens the
 * placement page. The update tests publish a release on the server before launching, then inspect
 * the cache and files directories the app writes to.
 */
package cn.syvinia.app.notice

import cn.syvinia.app.model.UpdateInfo
import cn.syvinia.app.ui.NativeListActivity
import cn.syvinia.app.update.AppUpdateManager
import cn.syvinia.standin.StandInServer
import cn.syvinia.standin.Walker
import cn.syvinia.standin.members
import cn.syvinia.standin.notices
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoticeTest {
    private val server = StandInServer()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun pointAtStandIn() {
        System.setProperty("syvinia.standIn", server.start())
    }

    @After
    fun stop() = server.stop()

    private fun launch() = Walker(server).start(NativeListActivity::class.java)
        .steps("我已阅读并同意《用户使用协议》和《隐私政策》", "同意并进入")

    /** Registered as alice, then at the placement page of the notice column. */
    private fun placement() = launch().steps("会员", "通行证注册", "=alice", "=pw123456", "=pw123456", "=爱丽丝", "注册")
        .steps("back", "通知", "我要投放")

    private fun Walker.shows(vararg texts: String) = apply { texts.forEach { assertTrue(screen(), screen().contains(it)) } }

    @Test
    fun n1_notice_list_paging_and_detail() {
        val walker = launch().step("通知").shows("  - 平台通知25，发布时间2026-01-26\n", "  - 下一页\n")
        // Signed out, the placement entry must not be offered.
        assertFalse(walker.screen().contains("我要投放"))
        walker.step("下一页").shows("  - 平台通知5，发布时间2026-01-06\n", "  - 上一页\n")
        walker.steps("上一页", "平台通知24，发布时间2026-01-25")
            .shows("title: 通知详情", "  - 正文：平台通知24的正文。\n", "  - 微信号：notice24\n", "  - 打开链接：详情页\n")
        walker.step("复制微信号").shows("status: 微信号已复制。")
    }

    @Test
    fun n2_placement_is_charged_and_answers_insufficient_balance() {
        val walker = placement().step("进入投放").shows("预计扣除3000积分。")
        // alice starts at 0 points, so the 3000-point charge is refused.
        walker.steps("=招聘启事", "=欢迎投递", "提交投放").shows("积分不足，本次投放需要3000积分，当前余额0积分。")
        // No notice owned by alice may exist after the refusal.
        assertTrue(server.notices.notices.none { it.owner == "alice" })
    }

    @Test
    fun n3_withdrawn_notice_refunds_its_points() {
        val walker = placement()
        // Set after registration, so the account already exists; 5000 - 3000 leaves 2000 until the
        // withdrawal refunds the charge.
        server.members.accounts.getValue("alice").points = 5000
        walker.steps("进入投放", "=招聘启事", "=欢迎投递", "提交投放")
            .shows("status: 通知已提交审核，已扣除3000积分。", "  - 招聘启事，待审核\n")
        walker.steps("撤回并退还3000积分", "撤回").shows("status: 通知已撤回，已退还3000积分。", "  - 招聘启事，已撤回\n")
        assertFalse(walker.screen().contains("撤回并退还"))
        // A balance back at 5000 means the refund equals the charge exactly.
        assertEquals(5000, server.members.accounts.getValue("alice").points)
    }

    @Test
    fun n4_announcement_once_and_banners_at_start() {
        server.notices.publishAnnouncement()
        val walker = launch().shows("status: 平台通知2；平台通知4（广告1）；平台通知6（广告2）", "新版功能说明", "会员中心新增邮箱登录。查看帮助")
        assertFalse(walker.screen().contains("x()"))
        walker.step("知道了")
        // A fresh launch no longer shows the announcement once 知道了 has been pressed.
        assertFalse(Walker(server).start(NativeListActivity::class.java).screen().contains("新版功能说明"))
    }

    @Test
    fun c2_update_downloaded_checked_and_handed_to_the_installer() {
        server.notices.publishRelease()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val walker = launch().shows("发现新版本2.1", "[忽略此版本]").step("立即更新")
        walker.shows("status: 更新包校验完成，已打开安装界面。")
        // The walker log must contain a view intent with a content Uri from the app's file
        // provider, which shows the package was handed to the installer.
        assertTrue(walker.log.toString(), walker.log.contains("act=android.intent.action.VIEW dat=content://com.syvinia.browser.fileprovider/"))
        // The saved package must equal the published bytes.
        assertArrayEquals(server.notices.release!!.bytes, File(app.cacheDir, "updates/app-update-2.apk").readBytes())
    }

    @Test
    fun c2_bad_checksum_fails_and_an_ignored_version_is_not_offered_again() {
        server.notices.publishRelease()
        // Overwrites the published checksum before launch. The next step expects the verification
        // failure and an offer to download from the fallback line.
        server.notices.release!!.sha256 = "0".repeat(64)
        launch().step("立即更新").shows("更新失败", "更新包校验失败，请稍后重试。", "[从备用线路下载]")
        // The failure is also written to update-failure.log in filesDir, along with the download
        // host.
        assertTrue(File(app.filesDir, "update-failure.log").readText().contains("host=updates.example"))
        // Ignoring the version on one launch must hide the offer on the next launch.
        Walker(server).start(NativeListActivity::class.java).step("忽略此版本")
        assertFalse(Walker(server).start(NativeListActivity::class.java).screen().contains("发现新版本"))
    }

    @Test
    fun c2_partial_download_resumes_from_its_last_byte() {
        server.notices.publishRelease()
        val release = server.notices.release!!
        val dir = File(app.cacheDir, "updates").apply { mkdirs() }
        // Seeds a .part file with the first 100_000 bytes, so downloadApk should find it and
        // continue from there.
        File(dir, "app-update-2.apk.part").writeBytes(release.bytes.copyOf(100_000))
        val statuses = mutableListOf<String>()
        val info = UpdateInfo(2, "2.1", "https://updates.example/syvinia-2.1.apk", sha256 = release.sha256, size = release.bytes.size.toLong())
        val file = runBlocking { AppUpdateManager(app).downloadApk(info, onStatus = { statuses += it }) }
        assertTrue(statuses.toString(), "检测到未完成更新，正在继续下载。" in statuses)
        // The result must equal the whole package, so the resumed bytes were joined to the earlier
        // ones.
        assertArrayEquals(release.bytes, file.readBytes())
    }
}
