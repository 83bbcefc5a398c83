/*
 * Walks 保益论坛 inside 盲网 using ForumWalkTest's helpers, covering hot threads, boards, search, the
 * register link, login, publishing and the user's own lists. A separate check pins how
 * BaoyiTextLinkExtractor labels a link that wraps only an image.
 */
package cn.syvinia.app.forum

import cn.syvinia.app.repository.BaoyiTextLinkExtractor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaoyiTest : ForumWalkTest() {
    @Test
    fun f7_an_image_only_link_is_labelled_with_its_target() {
        val link = BaoyiTextLinkExtractor.extract("""<a href="http://x.example/p"><img src="i.png"></a>""").single()
        // With no text inside the anchor, the label falls back to the link's href.
        assertEquals("http://x.example/p", link.label)
    }

    @Test
    fun f3_f4_f5_baoyi_lists_boards_and_search() {
        val walker = forum("保益论坛", "热门主题").shows("热门主题，第1/4页", "综合交流话题12 | 综合交流，用户12")
        walker.steps("back", "论坛版块").shows("综合交流 | 综合交流版")
        walker.steps("技术讨论").shows("技术讨论，第1/2页", "技术讨论话题12", "[发表主题]")
        // The trailing space in the hidden text stops it from matching 话题11 or 话题12; only a bare
        // 话题1 would fail the check.
        walker.steps("back", "back", "搜索帖子", "=资源共享话题1", "搜索").shows("资源共享话题11").hides("综合交流话题1 ")
    }

    @Test
    fun f2_f9_f6_baoyi_login_publish_and_own_lists() {
        val walker = forum("保益论坛", "登录注册").shows("注册保益论坛账号 | http://bbs.abm365.cn/register")
        // The register row opens in ToolWebViewActivity, titled with the row's name.
        walker.steps("注册保益论坛账号").shows("== ToolWebViewActivity", "注册保益论坛账号")
        walker.steps("back", "登录保益论坛", "=bob", "=pw", "登录").shows("保益论坛登录成功。", "已登录：bob")
        walker.steps("back", "论坛版块", "综合交流", "发表主题", "=新帖", "=正文", "发布").shows("新帖 | 综合交流，bob")
        walker.steps("back", "back", "我的主题").shows("我的主题，第1/1页", "新帖")
        walker.steps("back", "个人资料").shows("用户名：bob", "积分：5")
    }
}
