/*
 * Walks 点明圈 after logging in as dave. It covers replying to a floor, publishing, search, the
 * user's own threads, logout, and a logout made after the server has been stopped.
 */
package cn.syvinia.app.forum

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DmqTest : ForumWalkTest() {
    /**
     * The path from 盲网 to a submitted login; each test spreads it into forum().
     */
    private val login = arrayOf("点明圈", "登录", "登录点明圈", "=dave", "=pw", "登录")

    @Test
    fun f2_f4_f7_f8_dmq_reply_to_a_floor() {
        val walker = forum(*login).shows("点明圈登录成功。").steps("back", "论坛版块", "读屏软件", "读屏软件话题3")
            .shows("读屏软件话题3，第1/1页", "4楼 用户23说 第4楼的回复。")
        // A refused reply (ForumPostSubmit) gives the dialog's inputs back with the reason.
        walker.steps("2楼 用户21说 第2楼的回复。 发表于（2026-01-05 10:04）", "回复此楼", "提交").shows("回复内容不能为空。", "[取消]\n[提交]\n")
        // The accepted reply lands as floor 5 and quotes floor 2 along with its author.
        walker.steps("=赞同", "提交").shows("回复成功。", "5楼 dave说 赞同", "引用2楼 用户21")
        walker.steps("back", "back", "back", "最近浏览").shows("读屏软件话题3")
    }

    @Test
    fun f3_f5_f9_f6_dmq_publish_search_and_mine() {
        val walker = forum(*login).steps("back", "最新主题").shows("最新主题，第1/4页", "生活服务话题12")
        walker.steps("back", "论坛版块", "生活服务", "发表主题", "=打车", "=求推荐", "发布").shows("打车 | 生活服务，dave")
        walker.steps("back", "back", "搜索帖子", "=打车", "搜索").shows("搜索：打车", "打车 | 生活服务")
        walker.steps("back", "back", "我的主题").shows("打车")
        walker.steps("back", "账号：dave", "退出登录").shows("已退出点明圈登录。", "登录点明圈")
    }

    @Test
    fun f2_logging_out_offline_still_signs_out_here() {
        val walker = forum(*login).shows("点明圈登录成功。")
        // The inherited stop() shuts the server down mid-test; the logout that follows must still
        // clear the sign-in shown on screen.
        stop()
        walker.steps("退出登录", "back").shows("  - 登录\n").hides("账号：dave")
    }
}
