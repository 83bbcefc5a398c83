package cn.syvinia.app.info

import cn.syvinia.app.ui.NativeListActivity
import cn.syvinia.standin.StandInServer
import cn.syvinia.standin.Walker
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
    private fun Walker.go(vararg all: String): Walker = apply {
        all.forEach { step(it); repeat(40) { if (screen().contains("status: 正在")) settle() } }
    }

    private fun Walker.shows(vararg texts: String) = texts.forEach { assertTrue(screen(), screen().contains(it)) }

    @Test
    fun i1_article_list_pages_and_detail() {
        val walker = open("视障资讯").go("前沿动态")
        walker.shows("title: 前沿动态，第1 页", "前言动态第20篇 | 前言动态第20篇的摘要。", "[下一页]")
        walker.go("下一页", "前言动态第21篇")
        walker.shows("title: 前言动态第21篇", "日期：2026-01-21", "前言动态第21篇的第二段。")
        walker.go("back", "back", "招生培训").shows("该分类下还无内容")
    }

    @Test
    fun i2_zgmx_list_detail_and_original_link() {
        val walker = open("视障资讯").go("中国盲协", "下一页", "中国盲协新闻21")
        walker.shows("title: 中国盲协新闻21", "中国盲协新闻21的第一段。", "打开原文 | https://wap.zgmx.org.cn/newsdetail/d-21.html")
        walker.go("打开原文")
        assertTrue(walker.log.toString().contains("act=android.intent.action.VIEW"))
    }

    @Test
    fun i3_news_sources_categories_list_detail() {
        val walker = open("新闻资讯")
        listOf(
            listOf("新浪新闻", "科技", "新浪新闻科技第2条"),
            listOf("中关村新闻", "手机", "评测", "中关村新闻手机评测第2条"),
            listOf("澎湃新闻", "社会", "澎湃新闻社会第2条"),
            listOf("IT之家", "最新", "IT之家最新第2条"),
            listOf("今日AI日报", "今日AI日报第2条"),
        ).forEach { path ->
            walker.go(*path.toTypedArray()).shows("title: ${path.last()}", "${path.last()}的第二段。")
            repeat(path.size) { walker.go("back") }
        }
    }
}
