/*
 * Walks 天坦社区: search limited to threads already loaded, then login, publishing, opening the user's
 * own floor, editing it, and the own and recent lists.
 */
package cn.syvinia.app.forum

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TatansTest : ForumWalkTest() {
    @Test
    fun f3_f5_tatans_ranking_then_search_over_loaded_threads() {
        // With no list loaded yet, the search finds nothing; once 热门主题 has loaded, the same kind
        // of query matches.
        val walker = forum("天坦社区", "搜索已加载的帖子", "=分享话题12", "搜索").shows("暂无帖子")
        walker.steps("back", "back", "热门主题").shows("热门主题，第1/4页", "闲聊话题12 | 闲聊，用户12")
        walker.steps("back", "搜索已加载的帖子", "=闲聊话题12", "搜索").shows("闲聊话题12 | 闲聊")
    }

    @Test
    fun f2_f4_f9_f10_f6_tatans_publish_edit_and_mine() {
        val walker = forum("天坦社区", "登录注册", "登录天坦社区", "=13800000000", "=pw", "登录").shows("天坦社区登录成功。")
        walker.steps("back", "论坛版块", "求助", "发表主题", "=求助帖", "=怎么办", "发布", "求助帖")
            .shows("楼主 13800000000 怎么办 本楼来自：[url=https://app-site.example]视障通[/url]")
        // The opening floor is found by prefix, because its full text carries an appended source
        // tag; opening it lists that tag as a link.
        walker.steps(walker.screen().lines().first { it.contains("楼主 138") }.removePrefix("  - ")).shows("  - 链接：视障通 | https://app-site.example\n")
        walker.steps("编辑", "=改了", "提交")
            .shows("编辑成功。", "楼主 13800000000 改了")
        walker.steps("back", "back", "back", "我的主题").shows("求助帖 | 求助")
        walker.steps("back", "最近浏览").shows("求助帖")
    }
}
