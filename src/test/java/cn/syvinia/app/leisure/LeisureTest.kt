/*
 * Plays the 听香物语 game under 游戏 end to end, from the login gate and the one-time announcement
 * through the game's menus. Tested areas include system settings, farming, exploration and
 * battles, spirits, the arena and trials, crafting, orders, drift bottles, the shop, the fate wall
 * and codes. login() writes a member token, user id and name into TokenStore, and it must run
 * before launch for the game to open. press() matches rows by prefix and drops the ' | ' detail
 * part, since row labels carry changing counts. harvestTwo() and fight() are built on press() and
 * return the Walker for chaining.
 */
package cn.syvinia.app.leisure

import cn.syvinia.app.storage.TokenStore
import cn.syvinia.app.ui.NativeListActivity
import cn.syvinia.standin.StandInServer
import cn.syvinia.standin.Walker
import cn.syvinia.standin.memberToken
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

    /**
     * Defaults to tester; g13 signs in a second member to act on tester's post.
     */
    private fun login(username: String = "tester") =
        TokenStore(RuntimeEnvironment.getApplication()).saveLogin(server.memberToken(username), "1", username)

    /**
     * Passes the consent gate, then opens 游戏 and 听香物语.
     */
    private fun launch() = Walker(server).start(NativeListActivity::class.java)
        .steps("我已阅读并同意《用户使用协议》和《隐私政策》", "同意并进入", "游戏", "听香物语")

    /** Logged in, past the announcement, a new story started: the overview is on screen. */
    private fun play(): Walker {
        login()
        // Reads the announcement and starts a new story, leaving the overview on screen.
        return launch().steps("已阅读，继续", "开启物语")
    }

    /** Presses the row whose title starts with [prefix]. */
    private fun Walker.press(prefix: String): Walker = step(
        screen().lines().firstOrNull { it.startsWith("  - $prefix") }?.removePrefix("  - ")?.substringBefore(" | ")
            ?: error("no row \"$prefix\" in\n${screen()}"),
    )

    private fun Walker.has(text: String) = apply { assertTrue(screen(), screen().contains(text)) }

    @Test
    fun g0_entry_asks_login_then_shows_the_announcement_once_and_starts_the_story() {
        launch().has("请先登录会员。")
        login()
        // A second launch goes straight to 游戏 without the consent steps.
        val walker = Walker(server).start(NativeListActivity::class.java).steps("游戏", "听香物语")
        walker.has("-- dialog\n听香物语公告")
        walker.steps("已阅读，继续", "开启物语").has("概览：昵称tester")
        walker.steps("back", "back", "听香物语").has("  - 继续物语")
        // Coming back offers 继续物语 with no announcement dialog: the announcement is shown only
        // once.
        assertTrue(!walker.screen().contains("-- dialog"))
        walker.step("继续物语").has("信箱，1封未读信")
    }

    @Test
    fun g1_profile_and_music_settings() {
        val walker = play().step("系统")
        walker.step("个人信息").has("金币：500，钻石：0").has("月卡：未开通；VIP：未开通；会员封禁：否")
        walker.steps("back", "背景音乐，已开启").has("背景音乐，已关闭")
        // Each press of the raise row adds 10 points: 15% becomes 25%.
        walker.step("寻香环境音音量提高，当前15%").has("寻香环境音音量提高，当前25%")
        walker.step("刷新听香物语").has("title: 系统")
    }

    @Test
    fun g2_realm_plant_infuse_water_harvest() {
        val walker = play().step("香境")
        walker.step("第1块香境土地，空地，可播种，播种").has("status: 已在1块香田播种。")
        // 温和蕴灵 spends realm energy, taking it from 20 down to 17.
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
        // The background track follows the scene: one file while exploring, another once the
        // battle begins.
        assertEquals("farm-pack-20260727-main-bg.mp3", activity.farmBackgroundFile)
        walker.press("追寻香迹").press("保护稀有战利品").step("确认").has("护匣：1/1，稀有香材2")
        walker.press("深入雾林").has("深入雾林会遇到香妖，确认前往？")
        walker.step("确认").has("雾中香妖拦路")
        assertEquals("arena-pack-20260727-bg.mp3", activity.farmBackgroundFile)
        walker.press("技能1：听风击").press("技能1：听风击").press("战斗奖励：稀有战斗香材").has("获得战斗奖励。")
        walker.step("主动归返").step("确认").has("status: 寻香归返，带回2件战利品，金币20。")
        walker.has("免费次数已用")
        // The run's 20 coins raise the starting 500 to 520.
        walker.step("back").has("金币520，")
    }

    @Test
    fun g11_leaderboards() {
        val walker = play().steps("排行", "评分榜")
        walker.has("第1名，tester")
        walker.steps("返回排行", "缘分榜").has("缘分榜暂无数据。")
    }

    @Test
    fun g12_mail_open_claim_and_delete() {
        val walker = play().press("信箱，1封未读信").press("欢迎来到听香物语，未读，有可领取附件")
        walker.has("附件：金币200个")
        walker.step("领取这封邮件附件").has("status: 领取成功，获得金币200。")
        walker.steps("删除这封邮件", "确认").has("听香信箱暂无信件。")
        walker.has("status: 听香信件已删除。")
        // Claiming the 200-coin attachment moves the balance from 500 to 700.
        walker.step("返回听香物语").has("金币700")
        walker.has("  - 信箱 | ")
    }

    /** Plants, waters and harvests two lands: four 听风草 in the bag. */
    private fun Walker.harvestTwo(): Walker = apply {
        step("香境")
        listOf(1, 2).forEach { land ->
            press("第${land}块香境土地，空地，可播种，播种").press("第${land}块香境土地，听风草生长中，浇水后成熟，浇水")
            press("第${land}块香境土地，听风草已成熟，可采收，直接采收")
        }
        steps("back", "仓库")
    }

    /** Presses a battle's first skill until the battle ends. */
    private fun Walker.fight(skill: String, over: String): Walker = apply {
        // At most 10 presses, each only while the result line is missing; has(over) then fails if
        // the battle has not ended.
        repeat(10) { if (!screen().contains(over)) press(skill) }
        has(over)
    }

    @Test
    fun g4_spirit_contract_strengthening_and_tool_shop() {
        val walker = play().step("香灵")
        walker.step("香灵：结契听香灵").has("status: 已与小香灵结契。")
        // Strengthening uses one stone, taking 5 to 4, and may succeed or fail, so either status
        // is accepted.
        walker.press("进入听风铃强化").press("使用香石强化听风铃，现有5个").has("现有4个")
        assertTrue(walker.screen(), Regex("status: 强化(成功|失败)").containsMatchIn(walker.screen()))
        // 灵香石 costs 10 diamonds and the new profile has none, so the purchase is refused.
        walker.steps("返回香灵").press("购买灵香石").has("status: 钻石不足，需要10钻石。")
    }

    @Test
    fun g5_arena_loadout_and_battle_to_its_result() {
        val walker = play().step("擂台")
        walker.press("选择出战香具").press("凝露瓶").has("当前出战香具：凝露瓶")
        walker.steps("返回擂台").press("挑战听雨客").has("当前战况：第1回合")
        walker.fight("技能1：听风击", "最终结果：你赢得了这场战斗。")
        // The challenge used up one of today's attempts, leaving 4.
        walker.step("返回擂台菜单").has("擂台：初入擂台，积分1020，今日剩余4次")
    }

    @Test
    fun g6_trial_battle_and_reward() {
        val walker = play().steps("擂台", "签运试炼").has("签运试炼，今日0/3次，剩余3次。")
        walker.press("对等").has("当前试炼：难度peer")
        walker.fight("技能1：听风击", "试炼结果：你赢得了这场战斗。，金币500、香石5个")
        // A won trial moves the daily count from 0/3 to 1/3.
        walker.step("返回签运试炼").has("今日1/3次")
        walker.has("上次结果：你赢得了这场战斗。")
    }

    @Test
    fun g7_storage_workshop_and_crafting() {
        // Two harvested lands leave 4 听风草 in the bag.
        val walker = play().harvestTwo().has("背包作物：听风草4个")
        walker.press("加工香露").press("加工坊：香露，已完成").has("加工品：香露1个")
        walker.press("香方：合成清晨香方").has("香方背包：清晨香方3个")
        // Selling all crops yields 40 coins.
        walker.step("出售全部作物").has("status: 出售全部作物，获得40金币。")
    }

    @Test
    fun g8_orders_tasks_and_visitors() {
        val walker = play().harvestTwo()
        walker.press("交付听风草2株，按确认键交付委托").has("交付听风草2株，已完成")
        walker.press("来客：茶客想闻听风草，按确认键接待来客").has("来客：茶客想闻听风草，已完成")
        walker.press("听香福签").has("status: 抽到上签")
        // Refreshing orders needs 5 diamonds, which the profile lacks.
        walker.step("刷新委托，消耗钻石").has("status: 钻石不足，需要5钻石。")
    }

    @Test
    fun g9_drift_bottles() {
        val walker = play().step("好运")
        walker.step("漂流瓶：打捞订单漂流瓶").has("status: 海面上暂时没有别人的漂流瓶。")
        walker.step("漂流瓶：投放清晨香方1个订单").has("放漂1/3")
        walker.step("漂流瓶：打开藏宝漂流瓶").has("藏宝1/1")
    }

    @Test
    fun g10_shop_buys_seeds() {
        val walker = play().step("商店")
        walker.step("购买凝露花种子，30金币").has("status: 购买凝露花种子1个，花费30金币。")
        walker.steps("back", "仓库").has("背包种子：听风草3个，凝露花1个")
    }

    @Test
    fun g13_fate_wall_publish_copy_and_pin_costs_diamonds() {
        val walker = play().step("结缘").has("结缘暂无内容。")
        walker.steps("发布或修改我的信息", "=交友", "=喜欢听书", "=微信abc", "提交审核")
        walker.has("status: 已提交审核，通过后奖励10钻石。")
        walker.press("会员tester").has("联系方式：微信abc")
        walker.step("复制正文内容").has("status: 正文已复制。")
        walker.steps("返回缘分墙", "查看我的结缘发布状态", "置顶24小时，消耗20钻石", "确认")
        // Pinning needs 20 diamonds and 0 are held, so it is refused.
        walker.has("status: 钻石不足，置顶需要20钻石，当前0钻石。")
        // Another member likes the post, once.
        login("tester2")
        // The stored login is now tester2's; the new Walker starts without the consent steps.
        val other = Walker(server).start(NativeListActivity::class.java).steps("游戏", "听香物语", "开启物语", "结缘")
        other.press("会员tester").step("点赞这条缘分墙").has("点赞成功，当前点赞1。")
        // After one like the count reads 1 and the button shows 已点赞.
        other.step("返回缘分墙详情").has("点赞：1").has("  - 已点赞\n")
    }

    @Test
    fun g14_gift_code_redeems_once() {
        val walker = play().steps("系统", "礼包码：输入并兑换", "=abcd2024", "兑换")
        // Codes are matched without regard to case: abcd2024 is reported as ABCD2024, and entering
        // it again in capitals is refused as already redeemed.
        walker.has("status: 礼包码ABCD2024兑换成功，获得金币100。")
        walker.steps("礼包码：输入并兑换", "=ABCD2024", "兑换").has("status: 这个礼包码已经兑换过了。")
    }

    @Test
    fun g15_points_exchange_is_refused_without_points() {
        // With no points, exchanging 10 for diamonds is refused.
        play().steps("系统", "钻石兑换", "=10", "确认兑换").has("status: 积分不足，无法兑换钻石。")
    }
}
