/*
 * Opens single tools of NativeListActivity by row id through openUtilityToolRow, skipping the
 * menu, then walks them with Walker against StandInServer. open passes the consent only when its
 * button is on screen, so a second open in the same test goes straight to the tool. shows asserts
 * without extra settles. longPress lays out the list itself to reach a row's long-press action,
 * and signIn saves a member token for the paid and personal tools.
 */
package cn.syvinia.app.utility

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.syvinia.app.storage.TokenStore
import cn.syvinia.app.ui.AccessibleRow
import cn.syvinia.app.ui.NativeListActivity
import cn.syvinia.app.ui.openUtilityToolRow
import cn.syvinia.standin.StandInServer
import cn.syvinia.standin.memberToken
import cn.syvinia.standin.Walker
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UtilityToolsTest {
    private val server = StandInServer()

    @Before
    fun pointAtStandIn() {
        System.setProperty("syvinia.standIn", server.start())
    }

    @After
    fun stop() {
        server.stop()
    }

    /** From the launch through the consent, then the 快查 row [id] as the menu hands it on, then [steps]. */
    private fun open(id: String, vararg steps: String): Walker {
        val walker = Walker(server).start(NativeListActivity::class.java)
        // The consent is remembered after the first launch, so a second open in one test finds no
        // button here.
        if (walker.screen().contains("[同意并进入]")) walker.steps("我已阅读并同意《用户使用协议》和《隐私政策》", "同意并进入")
        (walker.activity as NativeListActivity).openUtilityToolRow(AccessibleRow(id, ""))
        walker.settle()
        return walker.steps(*steps)
    }

    private fun Walker.shows(vararg texts: String) = texts.forEach { assertTrue(screen(), screen().contains(it)) }

    private fun signIn() = TokenStore(RuntimeEnvironment.getApplication()).setToken(server.memberToken("测试会员"))

    /** The row's secondary action (long press), which the walk's steps don't reach. */
    private fun Walker.longPress(title: String) {
        // The list is measured and laid out at a fixed 480 by 800 so that RecyclerView creates its
        // child rows; only rows that fit in that area can be found.
        val list = activity.window.decorView.findViewsOf(RecyclerView::class.java).single()
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val holders = (0 until list.childCount).map { list.getChildAt(it) }
        // Matches on the start of the content description, so a row whose description continues
        // past the title still matches; first throws when none does.
        holders.first { it.contentDescription.startsWith(title) }.performLongClick()
        settle()
    }

    /**
     * Depth-first; a matching view is returned without searching inside it.
     */
    private fun <T : View> View.findViewsOf(type: Class<T>): List<T> =
        if (type.isInstance(this)) listOf(type.cast(this)!!)
        else (this as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).findViewsOf(type) } }.orEmpty()

    @Test
    fun u9_prompt_category_paging_save_to_mine_and_delete() {
        signIn()
        val walker = open("prompt_library", "写作", "下一页")
        walker.shows("写作，第2页，共25条")
        walker.steps("写作：活动方案（口语化）", "保存到我的提示词", "保存")
        walker.shows("提示词：\n请以口语化的风格帮我完成一份活动方案。", "status: 已保存到我的提示词。")
        walker.steps("back", "back", "我的提示词")
        walker.shows("title: 我的提示词", "  - 写作：活动方案（口语化） | 我的提示词")
        // Deleting one's own prompt is reached only by long press.
        walker.longPress("写作：活动方案（口语化）")
        walker.shows("status: 提示词已删除。", "  - 暂无我的提示词")
    }

    @Test
    fun u10_braille_found_by_dots() {
        open("braille", "=125", "查询").shows("名称：字母h", "盲文字符：⠓", "点位：125")
    }

    @Test
    fun u11_dictionary_word_and_blank_query() {
        val walker = open("dictionary", "查询")
        walker.shows("请输入查询关键词。")
        walker.steps("=hello", "查询").shows("读音：英 /hello/", "「hello」的基本释义")
    }

    @Test
    fun u12_weather_city_search_forecast_and_history() {
        val walker = open("weather", "=朝阳", "搜索地区", "北京，北京，朝阳", "7天预报")
        walker.shows("title: 7天预报", "朝阳，7天预报", "第7条")
        // After three backs, the searched area is expected under recent queries.
        walker.steps("back", "back", "back").shows("  - 朝阳 | 最近查询")
    }

    @Test
    fun u13_clothing_daily_suggestion_from_choices() {
        open("clothing", "今日穿搭建议", "=8度", "生成").shows("今日穿搭建议\n场景：通勤", "上装：厚毛衣", "外套：羽绒服")
    }

    @Test
    fun u14_clothing_ai_advice_confirms_the_charge_then_insufficient_balance() {
        // Signed out and with nothing generated, AI advice stops at the generate-first prompt
        // before any charge is offered.
        open("clothing", "场景穿搭指南", "AI深度建议").shows("请先生成穿搭结果。")
        signIn()
        val walker = open("clothing", "场景穿搭指南", "生成", "AI深度建议")
        walker.shows("本次将消耗2积分，是否继续？")
        walker.steps("确认").shows("积分余额不足")
    }

    @Test
    fun u15_express_company_check_then_traces() {
        val walker = open("express", "查询")
        walker.shows("请选择快递公司。")
        walker.steps("请选择快递公司", "顺丰速运", "=SF100200", "=1234", "查询")
        walker.shows("快递单号：SF100200", "物流状态：运输中", "第2条 ")
    }

    @Test
    fun u16_number_tools_idcard() {
        open("number_tools", "幸运数字", "身份证号码", "=110105199003071234", "查询")
            .shows("出生日期：19900307", "性别：男")
    }

    @Test
    fun u17_zodiac_constellation_match() {
        // The result names the second chosen sign first.
        open("zodiac_tools", "星座运势", "星座配对", "白羊座", "狮子座", "查询").shows("狮子座与白羊座配对指数：★")
    }

    @Test
    fun u18_name_tools_switch_tool_then_score() {
        val walker = open("name_tools", "百家姓", "姓名打分")
        walker.shows("已选择姓名打分。")
        walker.steps("查询").shows("请输入姓氏和名字。")
        walker.steps("=李", "=明", "查询").shows("李明的姓名评分：")
        // The company-name field of the other tool must not remain after switching to name
        // scoring.
        assertFalse(walker.screen().contains("公司名称"))
    }

    @Test
    fun u19_dream_category_pages_and_search() {
        open("dream", "动物", "下一页", "梦见鹿").shows("title: 梦见鹿", "分类：动物", "解梦内容仅供娱乐参考。")
        // This second open skips the consent, since the first open already gave it.
        open("dream", "搜索解梦", "=蛇", "搜索", "梦见蛇").shows("梦见蛇，常与近来的心情有关。")
    }
}
