/*
 * Covers 争度论坛: the login check and a rejected password, and login over HTTPS tested on the
 * repository directly. It also covers link labelling, lists and search, reading, replying,
 * editing, reading memory, and publishing after a login prompt. Most tests walk the UI through
 * ForumWalkTest. The HTTPS test instead builds ZhengduForumRepository with its own OkHttp client.
 */
package cn.syvinia.app.forum

import cn.syvinia.app.api.AppHttpClients
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.TextLinkExtractor
import cn.syvinia.app.repository.ZhengduForumRepository
import cn.syvinia.app.storage.ZhengduForumAuthStore
import cn.syvinia.app.storage.ZhengduForumFootprintStore
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ZhengduTest : ForumWalkTest() {
    /**
     * The path from 盲网 to a submitted login as alice; login.drop(1) reuses it when the walk is
     * already inside 争度论坛.
     */
    private val login = arrayOf("争度论坛", "登录", "登录争度论坛", "=alice", "=pw1", "登录")
    /**
     * The exact row text of floor 2, pressed to open that floor.
     */
    private val floor2 = "2楼 用户21 第2楼的回复。 发表于（2026-01-03 10:02）"

    @Test
    fun f2_zhengdu_login_checked_then_logout() {
        val walker = forum(*login).shows("争度网登录成功。", "已登录：alice")
        walker.steps("退出登录").shows("已退出争度网登录。", "登录争度论坛")
        // A wrong password keeps the login dialog on screen together with the error.
        walker.steps("登录争度论坛", "=alice", "=wrong", "登录").shows("用户名或密码错误", "-- dialog")
    }

    @Test
    fun f2_zhengdu_login_goes_over_https() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val schemes = mutableSetOf<String>()
        // Application interceptors run in the order they are added, so this recorder sees each
        // request's scheme before StandInInterceptor handles it.
        val client = OkHttpClient.Builder().addInterceptor { schemes += it.request().url.scheme; it.proceed(it.request()) }
            .addInterceptor(AppHttpClients.StandInInterceptor).build()
        val repository = ZhengduForumRepository(ZhengduForumAuthStore(app), ZhengduForumFootprintStore(app), client)
        assertTrue(repository.login("alice", "pw1") is AppResult.Success)
        // Every login request used https; a single http request would add a second entry to the
        // set.
        assertEquals(setOf("https"), schemes)
    }

    @Test
    fun f7_an_image_only_link_is_labelled_with_its_target() {
        val link = TextLinkExtractor.extract("""<a href="http://x.example/p"><img src="i.png"></a>""").single()
        assertEquals("http://x.example/p", link.label)
    }

    @Test
    fun f3_f4_f5_zhengdu_lists_boards_and_search() {
        val walker = forum("争度论坛", "最新主题").shows("最新主题，第1/10页", "视障热线话题12 | 视障热线，用户12")
        walker.steps("下一页").shows("第2/10页", "视障热线话题2")
        walker.steps("back", "论坛版块", "聊吧").shows("聊吧，第1/2页", "聊吧话题12")
        // hides("话题12") shows that the search filters the threads rather than listing everything.
        walker.steps("back", "back", "搜索帖子", "=话题11", "搜索").shows("搜索：话题11", "争渡公告话题11").hides("话题12")
    }

    @Test
    fun f7_f8_f10_zhengdu_read_reply_edit_and_resume() {
        // On someone else's floor alice is offered a reply but no 编辑.
        val walker = forum(*login).steps("back", "搜索帖子", "=聊吧话题1", "搜索", "聊吧话题1", floor2)
            .shows("第2楼的回复。", "回复此楼").hides("编辑")
        walker.steps("回复此楼", "=同意二楼", "回复").shows("回复成功。", "3楼 alice 同意二楼 本楼来自：")
        // Her own floor 3 is found by prefix, then edited.
        walker.steps(walker.screen().lines().first { it.contains("3楼 alice") }.removePrefix("  - "), "编辑", "=改过的话", "保存")
            .shows("编辑成功。", "3楼 alice 改过的话").hides("同意二楼")
        // Reading memory: opening the thread again returns to the floor last read.
        walker.steps("back", "聊吧话题1").shows("已回到上次阅读位置：第1页3楼。")
        walker.steps("back", "back", "back", "浏览足迹").shows("聊吧话题1")
        walker.steps("back", "我的回复").shows("我的回复，第1/1页", "聊吧话题1")
    }

    @Test
    fun f9_f6_zhengdu_publish_shows_in_board_and_my_threads() {
        val walker = forum("争度论坛", "论坛版块", "聊吧", "发表主题").shows("请先登录后查看")
        // Goes back to the forum menu and logs in with login minus its first step, since the walk
        // is already inside 争度论坛.
        walker.steps("back", "back", *login.drop(1).toTypedArray(), "back", "论坛版块", "聊吧", "发表主题", "=新人报到", "=大家好", "发布")
            .shows("新人报到 | 聊吧，alice")
        walker.steps("back", "back", "我的主题").shows("新人报到")
    }
}
