/*
 * Walks the stock lookup screens of NativeListActivity with Walker against StandInServer,
 * asserting on the rendered screen text after each step. stocks passes the consent and opens stock
 * lookup, saving a member token first unless member is false. has fails with the whole screen
 * printed.
 */
package cn.syvinia.app.utility

import cn.syvinia.app.storage.TokenStore
import cn.syvinia.app.ui.NativeListActivity
import cn.syvinia.standin.StandInServer
import cn.syvinia.standin.Walker
import cn.syvinia.standin.memberToken
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** 快查 › 股票查询: lookup, watchlist, picker, market. */
@RunWith(RobolectricTestRunner::class)
class StockTest {
    private val server = StandInServer()

    @Before
    fun pointAtStandIn() {
        System.setProperty("syvinia.standIn", server.start())
    }

    @After
    fun stop() = server.stop()

    private fun stocks(member: Boolean = true): Walker {
        // The token goes in before the activity starts, so the first screen already counts as
        // signed in.
        if (member) TokenStore(RuntimeEnvironment.getApplication()).setToken(server.memberToken("tester"))
        return Walker(server).start(NativeListActivity::class.java)
            .steps("我已阅读并同意《用户使用协议》和《隐私政策》", "同意并进入", "快查", "股票查询")
    }

    private fun Walker.has(text: String) = assertTrue(screen(), screen().contains(text))

    @Test
    fun u5_quote_history_announcements_and_guba() {
        // Without a token, lookup, history, announcements and forum posts are still expected to
        // work.
        val walker = stocks(member = false).steps("=平安银行", "查询")
        walker.has("status: 行情已更新，请点击查看实时行情。")
        walker.step("查看实时行情")
        walker.has("  - 平安银行，600748，SH\n  - 价格：")
        walker.steps("back", "历史行情")
        walker.has("title: 平安银行 历史行情")
        walker.has("  - MA5：")
        walker.steps("返回股票查询", "公司公告", "下一页")
        walker.has("status: 第2页，已获取5条公司公告。")
        walker.steps("公司公告", "股吧讨论", "查询")
        walker.has("status: 第1页，已获取20条股吧帖子。")
        walker.step("平安银行讨论帖2，评论2，阅读20")
        walker.has("  - 帖子 guba-2 的正文。")
    }

    @Test
    fun u6_watchlist_add_open_and_remove() {
        val walker = stocks(member = false).step("我的自选")
        walker.has("status: 请先登录会员。")
        // The token is set mid-walk with no restart; the following steps are expected to see the
        // member.
        TokenStore(RuntimeEnvironment.getApplication()).setToken(server.memberToken("tester"))
        walker.steps("=平安银行", "查询", "添加到自选")
        walker.has("status: 已添加到我的自选。")
        walker.steps("返回", "我的自选", "平安银行 600748")
        walker.has("field: 600748")
        walker.step("删除自选")
        walker.has("status: 已从我的自选中删除。")
        walker.step("back")
        walker.has("  - 暂无自选股票。")
    }

    @Test
    fun u7_picker_confirms_the_charge_and_keeps_templates() {
        // The valuation-review preset costs 30 points; confirming is expected to fail on balance,
        // while saving it as a template still succeeds.
        val walker = stocks().steps("智能选股", "估值复核")
        walker.has("需扣30积分")
        walker.step("确认选股")
        walker.has("status: 积分余额不足")
        walker.steps("自定义条件选股", "估值复核", "=我的模板", "保存为模板")
        walker.has("status: 选股模板已保存。")
        walker.steps("back", "我的选股模板")
        // A saved template lists its conditions after its name.
        walker.has("  - 我的模板 | max_pe=20，max_pb=2")
        walker.steps("删除：我的模板", "删除")
        walker.has("  - 暂无已保存的选股模板。")
    }

    @Test
    fun u8_overview_rankings_and_live_news() {
        val walker = stocks(member = false).step("今日概况")
        walker.has("  - 上证指数，3001，跌3.5，涨幅-0.35%")
        walker.steps("back", "涨跌排行", "切换到跌幅榜")
        walker.has("title: 跌幅榜")
        // Switching lists changes the title to the losers' list before its rows are read.
        walker.has("  - 领跌股份1 : 600537:价格67.25元，下跌9.5%")
        walker.steps("back", "实时快讯")
        walker.has("  - 15:57，财经快讯第2条")
        walker.step("下一页")
        walker.has("status: 第2页")
    }
}
