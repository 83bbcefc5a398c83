/*
 * Walks the 资讯 section: paged article lists, details with original links, several news sources, a
 * hot list gated by membership and coin charges, an AI quote, science videos, and a detail reached
 * by direct navigation. Steps go through go(), which waits out any status starting with 正在 after
 * each step. The wait is needed because a request the server has not yet received looks idle.
 * Membership is granted mid-walk by writing a member token from StandInServer into TokenStore, so
 * a test can check both the signed-out and signed-in screens.
 */
package cn.syvinia.app.info

import cn.syvinia.app.storage.TokenStore
import cn.syvinia.app.ui.NativeListActivity
import cn.syvinia.app.ui.showNvdacnDetail
import cn.syvinia.standin.StandInServer
import cn.syvinia.standin.memberToken
import cn.syvinia.standin.Walker
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InfoTest {
    private val server = StandInServer()

    @Before
    fun pointAtStandIn() {
        System.setProperty("syvinia.standIn", server.start())
    }

    @After
    fun stop() {
        server.stop()
    }

    /** From the launch through the consent gate to 资讯 → [group]. */
    private fun open(group: String): Walker = Walker(server).start(NativeListActivity::class.java)
        .go("我已阅读并同意《用户使用协议》和《隐私政策》", "同意并进入", "资讯", group)

    /** Steps, each waiting out a loading status (a request not yet at the stand-in looks idle). */
    private fun Walker.go(vararg all: String): Walker = apply { all.forEach { step(it); loaded() } }

    /**
     * Calls settle() up to 40 times, each only while a loading status is still shown; if it is
     * still loading after that, the next assertion sees it.
     */
    private fun Walker.loaded(): Walker = apply { repeat(40) { if (screen().contains("status: 正在")) settle() } }

    /**
     * Returns Unit, so unlike go() it ends a chain.
     */
    private fun Walker.shows(vararg texts: String) = texts.forEach { assertTrue(screen(), screen().contains(it)) }

    @Test
    fun i1_article_list_pages_and_detail() {
        val walker = open("视障资讯").go("前沿动态")
        walker.shows("title: 前沿动态，第1 页", "前言动态第20篇 | 前言动态第20篇的摘要。", "[下一页]")
        walker.go("下一页", "前言动态第21篇")
        walker.shows("title: 前言动态第21篇", "日期：2026-01-21", "前言动态第21篇的第二段。")
        // An empty category shows its own message in place of a list.
        walker.go("back", "back", "招生培训").shows("该分类下还无内容")
    }

    @Test
    fun i2_zgmx_list_detail_and_original_link() {
        val walker = open("视障资讯").go("中国盲协", "下一页", "中国盲协新闻21")
        walker.shows("title: 中国盲协新闻21", "中国盲协新闻21的第一段。", "打开原文 | https://wap.zgmx.org.cn/newsdetail/d-21.html")
        walker.go("打开原文")
        // The original link leaves the app as an ACTION_VIEW intent, found in the walker's log.
        assertTrue(walker.log.toString().contains("act=android.intent.action.VIEW"))
    }

    @Test
    fun i3_news_sources_categories_list_detail() {
        val walker = open("新闻资讯")
        // Each path runs from a source down to an item's detail, which is checked by its title and
        // second paragraph.
        listOf(
            listOf("新浪新闻", "科技", "新浪新闻科技第2条"),
            listOf("中关村新闻", "手机", "评测", "中关村新闻手机评测第2条"),
            listOf("澎湃新闻", "社会", "澎湃新闻社会第2条"),
            listOf("IT之家", "最新", "IT之家最新第2条"),
            listOf("今日AI日报", "今日AI日报第2条"),
        ).forEach { path ->
            walker.go(*path.toTypedArray()).shows("title: ${path.last()}", "${path.last()}的第二段。")
            // Backs out once per step taken, returning to 新闻资讯 before the next path.
            repeat(path.size) { walker.go("back") }
        }
    }

    /**
     * Stores a member token for 测试会员, so the requests that follow run as a signed-in member.
     */
    private fun signIn() = TokenStore(RuntimeEnvironment.getApplication()).setToken(server.memberToken("测试会员"))

    @Test
    fun i4_tophub_login_charge_confirm_and_search() {
        val walker = open("新闻资讯").go("今日热榜", "今日热门")
        walker.shows("status: 请先登录会员后查看热榜。")
        signIn()
        // Once signed in, 今日热门 asks to spend 2 coins, and confirming fails on the balance.
        walker.go("今日热门").shows("查看“今日热门”需要2金币，是否继续？")
        walker.go("确认").shows("status: 积分余额不足")
        walker.go("综合", "下一页").shows("title: 综合，第2 页", "分类1榜单25 热榜")
        // An empty query is refused before any search runs.
        walker.go("back", "搜索热榜", "搜索").shows("status: 请输入搜索关键词。")
        walker.go("back", "搜索热榜", "=AI", "搜索", "下一页", "AI相关热点21")
        walker.shows("title: AI相关热点21", "标题：AI相关热点21", "热度：微博", "打开原文 | https://hot.example/search/21")
    }

    @Test
    fun i5_tophub_ai_quote_confirm_then_insufficient_balance() {
        signIn()
        val walker = open("新闻资讯").go("今日热榜", "搜索热榜", "=AI", "搜索", "AI相关热点1", "AI精读", "=这条热点讲了什么", "提问")
        walker.shows("AI精读需要1金币，是否继续？")
        walker.go("确认").shows("status: 积分余额不足")
    }

    @Test
    fun i6_china_science_article_and_video() {
        val walker = open("新闻资讯").go("中国科普")
        walker.shows("status: 请先登录会员。")
        signIn()
        walker.go("中国科普").shows("科普微视频 | 视频")
        walker.go("科普资讯", "下一页", "科普资讯21").shows("title: 科普资讯21", "科普资讯21的第二段。", "[收藏]")
        walker.go("back", "back", "科普微视频", "科普微视频2", "播放").shows("时长：1分32秒", "status: 正在播放")
        walker.go("停止").shows("status: 已停止并释放视频")
    }

    @Test
    fun i7_nvdacn_detail_from_its_route() {
        val walker = open("视障资讯")
        (walker.activity as NativeListActivity).run { navigate { showNvdacnDetail("7") } }
        walker.apply { settle() }.loaded().shows("title: NVDA中文文章7", "NVDA中文文章7的正文。", "附件下载 | https://nvda.example/file/7")
    }
}
