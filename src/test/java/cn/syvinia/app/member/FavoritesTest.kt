/*
 * Checks cloud favorites through NativeListActivity walks against a StandInServer: saving and
 * tagging sites, saving an article and a forum thread from their lists, moving locally stored
 * favorites into the cloud, and reading tags back. signedIn stores alice's token before launching,
 * so each walk enters signed in. The token is lazy, so it is created only after the server has
 * started in the @Before method.
 */
package cn.syvinia.app.member

import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.storage.FavoriteRepository
import cn.syvinia.app.storage.TokenStore
import cn.syvinia.app.ui.NativeListActivity
import cn.syvinia.standin.StandInServer
import cn.syvinia.standin.Walker
import cn.syvinia.standin.memberToken
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** 云收藏, saving from the article list and a forum's threads. */
@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    private val server = StandInServer()
    private val token by lazy { server.memberToken("alice") }

    @Before
    fun pointAtStandIn() {
        System.setProperty("syvinia.standIn", server.start())
    }

    @After
    fun stop() = server.stop()

    private fun signedIn(vararg steps: String): Walker {
        TokenStore(RuntimeEnvironment.getApplication()).setToken(token)
        return Walker(server).start(NativeListActivity::class.java)
            .steps("我已阅读并同意《用户使用协议》和《隐私政策》", "同意并进入", *steps)
    }

    private fun Walker.shows(vararg texts: String) = apply { texts.forEach { assertTrue(screen(), screen().contains(it)) } }

    /** The full title of the row holding [part]. */
    private fun Walker.row(part: String) = screen().lines().first { it.startsWith("  - ") && it.contains(part) }.removePrefix("  - ").substringBefore(" | ")

    @Test
    fun m12_site_saved_with_tags_then_edited_removed_and_opened() {
        val walker = signedIn("会员", "云收藏", "上网导航").shows("  - 新闻资讯\n  - 每日新闻 | https://news.example.cn/\n  - 实用工具\n  - 天气")
        walker.steps("~每日新闻", "=新闻", "收藏", "back", "添加收藏", "=我的博客", "=https://blog.example.cn/", "保存", "我的收藏")
        walker.shows("  - 全部收藏 | 共2条\n  - 新闻 | 1条\n  - 未设置标签 | 1条")
        // The tag entry mixes a full-width comma, 、 and an ASCII comma, and repeats AI in lower
        // case. The next check expects only AI, 学习 and 工具 back, so the lower-case duplicate and
        // the fifth entry are not shown.
        walker.steps("全部收藏").steps("~${walker.row("我的博客")}", "编辑收藏", "=AI，ai、学习,工具,多余", "保存")
        walker.shows("status: 云收藏已保存", "；标签：AI、标签：学习、标签：工具\n")
        walker.steps("back", "学习").steps("~${walker.row("我的博客")}", "删除收藏").shows("status: 已删除收藏。", "  - 暂无收藏")
        walker.steps("back").shows("  - 全部收藏 | 共1条\n  - 新闻 | 1条\n")
        walker.steps("新闻").steps(walker.row("每日新闻")).shows("title: 每日新闻")
    }

    @Test
    fun i1_f11_article_and_thread_saved_from_their_lists_open_from_favorites() {
        val walker = signedIn("资讯", "视障资讯", "前沿动态", "~前言动态第2篇").shows("status: 收藏已保存")
        walker.steps("back", "back", "back", "盲网", "天坦社区", "热门主题", "~闲聊话题12").shows("status: 收藏已保存")
        walker.steps("back", "back", "back", "会员", "云收藏", "我的收藏", "视障信息：前言动态第2篇").shows("前言动态第2篇的第一段。")
        walker.steps("back", "天坦社区：闲聊话题12").shows("闲聊话题12的正文。")
    }

    @Test
    fun m12_legacy_favorites_move_once_and_removal_keeps_focus_near_the_row() {
        FavoriteRepository(RuntimeEnvironment.getApplication()).addOrUpdate(token, FavoriteItem("job", "syvinia", "j1", "旧收藏"))
        val walker = signedIn("会员", "云收藏").shows("status: 已将1条本地收藏迁入云收藏。")
        // After the move, the local repository for this token holds nothing, so the entry now
        // exists only in the cloud list.
        assertEquals(emptyList<FavoriteItem>(), FavoriteRepository(RuntimeEnvironment.getApplication()).loadAll(token))
        val activity = walker.activity as NativeListActivity
        // Adds two more favorites directly through the view model and blocks until both calls
        // return, so the list has neighbouring rows around the one removed.
        runBlocking { listOf("j2", "j3").forEach { activity.viewModel.addFavorite(FavoriteItem("job", "syvinia", it, "收藏$it")) } }
        walker.steps("我的收藏", "~招聘求职：收藏j3", "删除收藏").shows("  - 招聘求职：收藏j2\n")
        // After the j3 row is removed, focus must land on the neighbouring j2 row, checked through
        // the focused view's content description.
        assertEquals("招聘求职：收藏j2", activity.window.decorView.findFocus()?.contentDescription)
    }

    @Test
    fun m12_a_prompt_favorite_keeps_its_tags_when_read_back() {
        val walker = signedIn("会员", "云收藏")
        runBlocking { (walker.activity as NativeListActivity).viewModel.addFavorite(FavoriteItem("prompt", "syvinia-prompt", "7", "写作助手", tags = listOf("学习"))) }
        walker.steps("我的收藏").shows("  - 学习 | 1条")
    }
}
