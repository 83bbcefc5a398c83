package cn.syvinia.app.forum

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The Aimang parser's blanked strings space out the text it cleans ("爱 盲 茶 馆"), leave its board
// list and own lists empty and send the write forms without their thread key: those jobs stay stopped.
@RunWith(RobolectricTestRunner::class)
class AimangTest : ForumWalkTest() {
    @Test
    fun f3_f7_aimang_ranking_thread_and_reading_memory() {
        val walker = forum("爱盲论坛", "热门主题").shows("热门主题，第1/4页", "爱盲茶馆话题12")
        walker.steps("爱盲茶馆话题12").shows("第1/2页", "爱盲茶馆话题12的正文。", "[下一页]")
        val floor = walker.screen().lines().first { it.contains("第2楼的回复。") }.removePrefix("  - ")
        walker.steps(floor, "back", "back", "爱盲茶馆话题12").shows("已回到上次阅读位置：第1页2楼。")
    }

    @Test
    fun f2_f5_aimang_login_and_search() {
        forum("爱盲论坛", "登录注册", "登录爱盲论坛", "=carol", "=pw", "登录").shows("爱盲论坛登录成功。", "退出登录")
            .steps("back", "搜索帖子", "=手机交流话题1", "搜索").shows("手机交流话题11").hides("爱盲茶馆话题1\n")
    }
}
