/*
 * Walks the search and traditional-medicine screens of NativeListActivity with Walker against
 * StandInServer, asserting on screen text and on Walker's log. memberSearch signs in, searches one
 * member-only source and opens its first result; the other tests stay signed out.
 */
package cn.syvinia.app.utility

import cn.syvinia.app.storage.TokenStore
import cn.syvinia.app.ui.NativeListActivity
import cn.syvinia.standin.StandInServer
import cn.syvinia.standin.Walker
import cn.syvinia.standin.memberToken
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** 快查: 聚合搜索 and where its results open, 中医查询. */
@RunWith(RobolectricTestRunner::class)
class UtilitySearchTest {
    private val server = StandInServer()

    @Before
    fun pointAtStandIn() {
        System.setProperty("syvinia.standIn", server.start())
    }

    @After
    fun stop() = server.stop()

    private fun utility(): Walker = Walker(server).start(NativeListActivity::class.java)
        .steps("我已阅读并同意《用户使用协议》和《隐私政策》", "同意并进入", "快查")

    private fun Walker.has(text: String) = assertTrue(screen(), screen().contains(text))

    /** Searches the member source [source] of 视频图片 and opens the first result. */
    private fun memberSearch(source: String, firstResult: String): Walker {
        TokenStore(RuntimeEnvironment.getApplication()).setToken(server.memberToken("tester"))
        val walker = utility().steps("聚合搜索", "视障通", "视频图片", "哔哩哔哩视频", source, "=猫", "搜索")
        // Rows carry more text than the expected prefix, so the full row text found on screen is
        // what gets clicked; first throws if no row starts with the prefix.
        val row = walker.screen().lines().first { it.startsWith("  - $firstResult") }.removePrefix("  - ")
        return walker.step(row)
    }

    @Test
    fun u1_search_a_source_page_through_and_open_a_result() {
        val walker = utility().steps("聚合搜索", "视障通")
        // Logged out, the member-only groups are not offered.
        assertFalse(walker.screen(), walker.screen().contains("搜索引擎"))
        walker.steps("新闻快讯", "新浪新闻", "IT之家", "=手机", "搜索")
        walker.has("status: 第1页，共25条结果。")
        // The next-page row must come straight after result 20, so the first page holds 20 of the
        // 25 results.
        walker.has("  - 手机 的IT之家结果第20条\n  - 下一页\n")
        walker.step("下一页")
        walker.has("status: 第2页，共25条结果。")
        walker.step("手机 的IT之家结果第22条")
        walker.has("title: IT之家最新第22条\n  - 日期：2026-01-22\n  - 来源：IT之家\n  - IT之家最新第22条的第一段。")
    }

    @Test
    fun u2_bilibili_video_details_parts_player_and_original_page() {
        val walker = memberSearch("哔哩哔哩视频", "猫 视频1")
        walker.has("== BilibiliVideoActivity")
        walker.has("status: 视频详情加载完成，请选择分P。")
        walker.has("作者：UP主")
        walker.has("  - 第2部分 | 第2P，2分5秒")
        walker.steps("第2部分", "打开原视频页")
        // Opening the original page starts an outside VIEW intent, which Walker's log records,
        // while the player status still shows loading.
        assertTrue(walker.log.contains("started outside the app: Intent { act=android.intent.action.VIEW dat=https://www.bilibili.com/"))
        walker.has("status: 哔哩哔哩播放器正在加载。")
        // Back leaves the player for the list of parts, then the screen.
        walker.step("back")
        walker.has("  - 第1部分")
        walker.step("back")
        walker.has("title: 聚合搜索")
    }

    @Test
    fun u3_bing_image_preview_download_and_source_page() {
        val walker = memberSearch("图片搜索", "猫 图片1，")
        walker.has("== BingImageDetailActivity\ntitle: 猫 图片1\n")
        walker.has("原图：可下载")
        walker.step("预览图片")
        walker.has("status: 图片预览已加载。")
        walker.step("下载原图")
        walker.has("status: 已加入系统下载队列，请在下载目录查看。")
        // The source page opens inside the app in ToolWebViewActivity, titled after the image.
        walker.step("打开来源页")
        walker.has("== ToolWebViewActivity\ntitle: 猫 图片1")
    }

    @Test
    fun u4_tcm_type_keyword_results_and_detail() {
        val walker = utility().steps("中医查询", "穴位", "中药", "=人参", "查询")
        walker.has("status: 第1页，共23条。")
        walker.step("人参2")
        walker.has("title: 人参2\n")
        walker.has("  - 功效：人参2 的professional_effects\n")
        // The detail must carry the reference-only notice.
        walker.has("  - 提示：仅供学习和从业查询参考，不能替代医生诊断、处方和治疗。")
        walker.steps("back", "下一页")
        // After going back, the next page is expected to hold result 23.
        walker.has("  - 人参23")
    }
}
