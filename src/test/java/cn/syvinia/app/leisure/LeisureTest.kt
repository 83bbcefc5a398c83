package cn.syvinia.app.leisure

import cn.syvinia.app.storage.TokenStore
import cn.syvinia.app.ui.NativeListActivity
import cn.syvinia.standin.StandInServer
import cn.syvinia.standin.Walker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LeisureTest {
    private val server = StandInServer()

    @Before
    fun pointAtStandIn() {
        System.setProperty("syvinia.standIn", server.start())
    }

    @After
    fun stop() = server.stop()

    private fun login(token: String = "member-token-1") =
        TokenStore(RuntimeEnvironment.getApplication()).saveLogin(token, "1", "tester")

    private fun launch() = Walker(server).start(NativeListActivity::class.java)
        .steps("我已阅读并同意《用户使用协议》和《隐私政策》", "同意并进入", "游戏", "听香物语")

    /** Logged in, past the announcement, a new story started: the overview is on screen. */
    private fun play(): Walker {
        login()
        return launch().steps("已阅读，继续", "开启物语")
    }

    /** Presses the row whose title starts with [prefix]. */
    private fun Walker.press(prefix: String): Walker = step(
        screen().lines().firstOrNull { it.startsWith("  - $prefix") }?.removePrefix("  - ")?.substringBefore(" | ")
            ?: error("no row \"$prefix\" in\n${screen()}"),
    )

    private fun Walker.has(text: String) = assertTrue(screen(), screen().contains(text))

    @Test
    fun g0_entry_asks_login_then_shows_the_announcement_once_and_starts_the_story() {
        launch().has("请先登录会员。")
        login()
        val walker = Walker(server).start(NativeListActivity::class.java).steps("游戏", "听香物语")
        walker.has("-- dialog\n听香物语公告")
        walker.steps("已阅读，继续", "开启物语").has("概览：昵称香客")
        walker.steps("back", "back", "听香物语").has("  - 继续物语")
        assertTrue(!walker.screen().contains("-- dialog"))
        walker.step("继续物语").has("信箱，1封未读信")
    }

    @Test
    fun g1_profile_and_music_settings() {
        val walker = play().step("系统")
        walker.step("个人信息").has("金币：500，钻石：0")
        walker.steps("back", "背景音乐，已开启").has("背景音乐，已关闭")
        walker.step("寻香环境音音量提高，当前15%").has("寻香环境音音量提高，当前25%")
        walker.step("刷新听香物语").has("title: 系统")
    }

    @Test
    fun g2_realm_plant_infuse_water_harvest() {
        val walker = play().step("香境")
        walker.step("第1块香境土地，空地，可播种，播种").has("status: 已在1块香田播种。")
        walker.press("温和蕴灵").has("香境精力：17/20")
        walker.press("第1块香境土地，听风草生长中，蕴灵中，浇水").has("直接采收")
        walker.press("第1块香境土地，听风草已成熟，可采收，直接采收").has("status: 采收完成，获得听风草。")
        walker.steps("back", "仓库").has("背包作物：听风草3个")
    }

    @Test
    fun g3_explore_run_battle_loot_and_return_with_audio() {
        val walker = play().step("寻香")
        walker.has("次数方式：免费寻香，当前已选")
        walker.press("主香方：清晨香方，现有2").step("开始寻香").has("第1处：林间岔路")
        val activity = walker.activity as NativeListActivity
        assertEquals("farm-pack-20260727-main-bg.mp3", activity.farmBackgroundFile)
        walker.press("追寻香迹").press("保护稀有战利品").step("确认").has("护匣：1/1，稀有香材2")
        walker.press("深入雾林").has("深入雾林会遇到香妖，确认前往？")
        walker.step("确认").has("雾中香妖拦路")
        assertEquals("arena-pack-20260727-bg.mp3", activity.farmBackgroundFile)
        walker.press("技能1：听风击").press("技能1：听风击").press("战斗奖励：稀有战斗香材").has("获得战斗奖励。")
        walker.step("主动归返").step("确认").has("status: 寻香归返，带回2件战利品，金币20。")
        walker.has("免费次数已用")
    }

    @Test
    fun g11_leaderboards() {
        val walker = play().steps("排行", "评分榜")
        walker.has("第1名，香客")
        walker.steps("返回排行", "缘分榜").has("缘分榜暂无数据。")
    }

    @Test
    fun g12_mail_open_claim_and_delete() {
        val walker = play().press("信箱，1封未读信").press("欢迎来到听香物语，未读，有可领取附件")
        walker.has("附件：金币200个")
        walker.step("领取这封邮件附件").has("status: 领取成功，获得金币200。")
        walker.steps("删除这封邮件", "确认").has("听香信箱暂无信件。")
        walker.has("status: 听香信件已删除。")
        walker.step("返回听香物语").has("金币700")
        walker.has("  - 信箱 | ")
    }
}
