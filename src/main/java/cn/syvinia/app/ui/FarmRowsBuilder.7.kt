package cn.syvinia.app.ui

import cn.syvinia.app.model.FarmState

/**
 * Builds the list of accessible rows for the farm screen from the current farm state,
 * covering the info, spirit field, arena, inventory, workshop, order, visitor, daily
 * and collection sections.
 */
object FarmRowsBuilder {
    /**
     * Builds every farm row in a fixed on-screen order. Each row's id doubles as the action key,
     * and rows with enabled = false are read-only information lines.
     */
    private fun legacyStateRows(state: FarmState): List<AccessibleRow> {
        val rows = mutableListOf<AccessibleRow>()
        // A blank or missing nickname falls back to the username. With no member, both are empty.
        val name = (state.member?.nickname.orEmpty()).ifBlank { state.member?.username.orEmpty() }
        // Any one of the three signals makes the member VIP. A null role compares unequal to
        // "vip", so it never counts.
        val isVip = state.member?.isVip == true || state.member?.role.equals("vip", ignoreCase = true) || state.vipActive
        rows += AccessibleRow("farm_info_title", "听香物语", enabled = false)
        rows += AccessibleRow("farm_info_nickname", "昵称：${safe(name)}", enabled = false)
        rows += AccessibleRow("farm_info_member_type", if (isVip) "VIP会员" else "普通会员", enabled = false)
        // Floors keep the display sane. Level 0 shows as 1, negative exp as 0, and an expMax of 0
        // shows as 1, so the text never reads "/0".
        rows += AccessibleRow("farm_info_progress", "等级：${state.level.coerceAtLeast(1)}，经验：${state.exp.coerceAtLeast(0)}/${state.expMax.coerceAtLeast(1)}", enabled = false)
        // The gold field is shown as diamonds and coins as gold coins. The tool shop below maps
        // currency "gold" the same way.
        rows += AccessibleRow("farm_info_currency", "金币：${state.coins.coerceAtLeast(0)}，钻石：${state.gold.coerceAtLeast(0)}", enabled = false)
        rows += AccessibleRow("farm_weather", "今日天气：${safe(state.weather.name)}，${safe(state.weather.description)}")
        rows += AccessibleRow("farm_reputation", "香境声望：${state.reputation.coerceAtLeast(0)}，等级${state.reputationLevel.coerceAtLeast(1)}")
        rows += AccessibleRow("farm_energy", "香田精力：${energyText(state)}")
        rows += AccessibleRow("farm_aroma_value", "香气值：${state.aromaValue.coerceAtLeast(0)}，幸运香气值${state.luckyAromaValue.coerceAtLeast(0)}")
        // Tip, status and exchange rows appear only when their text is non-blank after trimming.
        // Status and exchange text also pass through PointTerm.replace.
        state.fieldTip.trim().takeIf { it.isNotBlank() }?.let { rows += AccessibleRow("farm_field_tip", "庄园提示：${copyText(it)}", enabled = false) }
        state.statusText.trim().takeIf { it.isNotBlank() }?.let { rows += AccessibleRow("farm_status", "操作结果：${PointTerm.replace(copyText(it))}") }
        state.exchangeMessage.trim().takeIf { it.isNotBlank() }?.let { rows += AccessibleRow("farm_exchange_status", "兑换结果：${PointTerm.replace(copyText(it))}") }
        rows += AccessibleRow("farm_refresh", "刷新听香物语")
        rows += AccessibleRow("gift-code", "礼包码：输入并兑换")
        rows += AccessibleRow("farm_harvest_all", "一键收获成熟作物")
        rows += AccessibleRow("farm_sell_all", "出售全部作物")
        rows += AccessibleRow("farm_exchange", "钻石兑换")
        rows += AccessibleRow("farm_leaderboard", "排行榜")
        rows += AccessibleRow("farm_mail", "听香信箱")
        rows += AccessibleRow("farm_harvest_mode", "收获方式：${harvestModeName(state)}", enabled = false)
        // Adds one switch row per harvest mode. Its key comes from
        // FarmActionPayloadBuilder.harvestMode.
        listOf("stable" to "稳收", "seed" to "留种", "aroma" to "闻香").forEach { (key, label) ->
            rows += AccessibleRow(FarmActionPayloadBuilder.harvestMode(key), "切换收获方式为$label")
        }
        rows += AccessibleRow(
            "farm_drift_summary",
            "漂流瓶：打捞${state.drift.pickCount}/${state.drift.pickLimit}，藏宝${state.drift.treasureCount}/${state.drift.treasureLimit}，放漂${state.drift.throwCount}/${state.drift.throwLimit}，善缘${state.drift.kindness}，残页${state.drift.bottleFragments}",
            enabled = false,
        )
        rows += AccessibleRow("check_drift_bottles", "漂流瓶：收取已完成订单")
        // Enabled only while pickCount is below pickLimit. Reaching the limit, for example 3/3,
        // disables it.
        rows += AccessibleRow(
            "pick_order_bottle",
            "漂流瓶：打捞订单漂流瓶",
            enabled = state.drift.pickCount < state.drift.pickLimit,
        )
        // Help and release rows exist only while a current order is held. A blank message falls
        // back to the item name.
        state.drift.currentOrder?.let { order ->
            rows += AccessibleRow("help_order_bottle", "漂流瓶：帮助${safe(order.message.ifBlank { order.itemName })}，需要${safe(order.itemName)}${order.needCount}个")
            rows += AccessibleRow("release_order_bottle", "漂流瓶：放回当前订单漂流瓶")
        }
        rows += AccessibleRow(
            "open_treasure_bottle",
            "漂流瓶：打开藏宝漂流瓶",
            enabled = state.drift.treasureCount < state.drift.treasureLimit,
        )
        // The throw, cultivate and spirit-plot planting rows all use the same firstMaterial
        // result. The throw payload always carries a count of 1.
        firstMaterial(state)?.let { (type, item) ->
            rows += AccessibleRow("throw_order_bottle:$type:${item.id}:1", "漂流瓶：投放${safe(item.name)}1个订单")
        }
        rows += AccessibleRow(
            "farm_spirit_field",
            "灵田：${safe(state.spiritField.title)}，等级${state.spiritField.level}，经验${state.spiritField.exp}/${state.spiritField.nextExp.coerceAtLeast(1)}，加成${state.spiritField.bonusPercent}%",
            enabled = false,
        )
        firstMaterial(state)?.let { (type, item) ->
            rows += AccessibleRow("cultivate_spirit_field:$type:${item.id}", "灵田：用${safe(item.name)}培育")
        }
        // Coin cultivation reuses the cultivate key with type coin and id 0.
        if (state.spiritField.canCoin) {
            rows += AccessibleRow("cultivate_spirit_field:coin:0", "灵田：用金币追加培育")
        }
        // Plots with index 0 or below are skipped. A plantable plot takes precedence over a
        // harvestable one.
        state.spiritField.plots.filter { it.index > 0 }.forEach { plot ->
            val row = "灵田：${safe(plot.name)}，${PointTerm.replace(safe(plot.statusText))}"
            if (plot.canPlant) {
                // The elvis branch runs only when firstMaterial returns null, because the let
                // block's Unit result is non-null. The plot then gets a disabled no-material row.
                firstMaterial(state)?.let { (type, item) ->
                    rows += AccessibleRow(
                        FarmActionPayloadBuilder.plantSpiritPlot(plot.index, type, item.id),
                        "$row，按确认键播种${safe(item.name)}",
                    )
                } ?: rows.add(AccessibleRow("farm_spirit_plot_${plot.index}_no_material", "$row，暂无可播种材料", enabled = false))
            } else if (plot.canHarvest) {
                rows += AccessibleRow("harvest_spirit_plot:${plot.index}", "$row，按确认键采收")
            } else {
                rows += AccessibleRow("farm_spirit_plot_${plot.index}", row, enabled = false)
            }
        }
        rows += AccessibleRow(
            "farm_spirit_contract",
            "香灵：${if (state.spiritContract.active) safe(state.spiritContract.name) else "未结契"}，${safe(state.spiritContract.title)}，等级${state.spiritContract.level}，性格${safe(state.spiritContract.personalityName)}",
            enabled = false,
        )
        // Binding is offered only when no contract is active. The companion reward is offered only
        // when a contract is active and claimable.
        if (!state.spiritContract.active) {
            rows += AccessibleRow("bind_spirit_contract", "香灵：结契听香灵")
        } else if (state.spiritContract.canClaimReward) {
            rows += AccessibleRow("claim_spirit_companion_reward", "香灵：领取陪伴奖励")
        }
        rows += AccessibleRow(
            "farm_aroma_tool_intro",
            "香具强化：香具是香灵守护香境的本命器物，强化后提升香田、订单、来客、灵田、香方和擂台效果",
            enabled = false,
        )
        state.aromaTools.filter { it.id.isNotBlank() }.forEach { tool ->
            rows += AccessibleRow(
                "farm_aroma_tool_detail:${tool.id}",
                "进入${safe(tool.name)}强化，当前${tool.level}级，目标${tool.targetLevel}级，祝福${tool.bless}/${tool.blessMax.coerceAtLeast(1)}，安全线${tool.safeLine}级，${safe(tool.effectText)}",
            )
        }
        // The count comes from the tool item with id "6". If that item is absent, the count is 0
        // and the row is disabled.
        val restoreCount = state.toolItems.firstOrNull { it.id == "6" }?.count ?: 0
        rows += AccessibleRow(
            "restore_aroma_tool",
            "使用回香石恢复最近一次强化掉级，现有${restoreCount}个，每日限一次",
            enabled = restoreCount > 0,
        )
        state.rules.toolShopRules.forEach { rule ->
            val currency = if (rule.currency == "gold") "钻石" else "金币"
            rows += AccessibleRow(
                "buy_tool_item:${rule.itemId}",
                "购买${safe(rule.name)}，价格${rule.price}$currency，每日限购${rule.dailyLimit}个",
            )
        }
        state.rules.toolSellRules.filter { it.sell }.forEach { rule ->
            val count = state.toolItems.firstOrNull { it.id == rule.itemId.toString() }?.count ?: 0
            rows += AccessibleRow(
                "sell_tool_item:${rule.itemId}",
                "出售${safe(rule.name)}，现有${count}个，回收价${rule.price}金币，每次出售1个",
                enabled = count > 0,
            )
        }
        state.rules.toolRecipeRules.forEach { rule ->
            rows += AccessibleRow("craft_tool_item:${rule.id}", "${safe(rule.name)}，合成强化道具")
        }
        rows += AccessibleRow(
            "farm_medal_intro",
            "香境勋章：消耗对应徽记升级，升级后为听香物语提供长期加成",
            enabled = false,
        )
        val medals = state.medals.filter { it.id.isNotBlank() }
        // The placeholder appears when every medal is filtered out for a blank id, not only when
        // the list is empty.
        if (medals.isEmpty()) {
            rows += AccessibleRow("farm_medal_empty", "香境勋章：暂无可查看勋章", enabled = false)
        } else {
            medals.forEach { medal ->
                rows += medalStatusRow(medal)
                // Upgrade requires canUpgrade and a level below maxLevel. A maxLevel of 0 is
                // treated as 1, so a level-1 medal cannot upgrade.
                rows += AccessibleRow(
                    FarmActionPayloadBuilder.upgradeMedal(medal.id),
                    "升级${safe(medal.name)}，需要${safe(medal.fragmentName)}${medal.needCount.coerceAtLeast(0)}个，现有${medal.fragmentCount.coerceAtLeast(0)}个，按确认键升级",
                    enabled = medal.canUpgrade && medal.level < medal.maxLevel.coerceAtLeast(1),
                )
            }
        }
        rows += AccessibleRow(
            "farm_arena_summary",
            "擂台：${safe(state.arena.title)}，积分${state.arena.score}，今日剩余${state.arena.remainingChallenges}次，守擂${safe(state.arena.defenseAromaName)}，战力${state.arena.defensePower}，策略${safe(state.arena.defenseStrategyName)}",
            enabled = false,
        )
        // No arena setup or challenge rows appear without an aroma. The same first aroma is used
        // for defense and for every challenge.
        firstAroma(state)?.let { aroma ->
            rows += AccessibleRow("set_arena_defense:${aroma.id}:guard", "擂台：设置${safe(aroma.name)}守擂，策略稳守")
            // At most six opponents are listed. Challenges are disabled once remainingChallenges
            // reaches 0.
            state.arena.opponents.filter { it.id.isNotBlank() }.take(6).forEach { opponent ->
                val hint = opponent.effectText.trim().takeIf { it.isNotEmpty() }?.let { "，$it" }.orEmpty()
                rows += AccessibleRow(
                    FarmActionPayloadBuilder.arenaStartBattle(opponent.id),
                    "擂台：挑战${safe(opponent.name)}，${safe(opponent.opponentTypeName)}，难度${safe(opponent.difficulty)}，对手${safe(opponent.defenseAromaName)}，战力${opponent.defensePower}$hint，出战${safe(aroma.name)}，策略稳扎",
                    enabled = state.arena.remainingChallenges > 0,
                )
            }
        }
        rows += AccessibleRow(
            "claim_arena_streak_reward",
            "擂台：领取连胜奖励",
            enabled = state.arena.winStreak > 0,
        )
        // The bounty can be claimed only before it is done and after at least one win.
        rows += AccessibleRow(
            "claim_arena_bounty",
            "擂台：领取悬赏奖励",
            enabled = !state.arena.bountyDone && state.arena.winCount > 0,
        )
        // Seeds with a count of 0 get no plant-all row, though they still appear in the inventory
        // text.
        state.seeds.filter { it.id.isNotBlank() && it.count > 0 }.forEach { seed ->
            rows += AccessibleRow("farm_plant_all_${seed.id}", "一键种${safe(seed.name)}，现有种子${seed.count}个")
        }
        state.lands.filter { it.index > 0 }.forEach { land ->
            val row = "第${land.index}块，${safe(land.landName)}，${PointTerm.replace(safe(land.statusText))}"
            // Status is trimmed and lowercased, so numeric and named codes both match. Any
            // unrecognised status, including blank, falls through to the upgrade row.
            when (land.status.trim().lowercase()) {
                "mature", "2", "ready" -> {
                    // When canListen is set, a mature land yields two rows: listen first, then
                    // harvest.
                    if (land.canListen) rows += AccessibleRow("start_fragrance_listen:${land.index}", "$row，按确认键进入闻香期")
                    rows += AccessibleRow("farm_harvest_${land.index}", "$row，按确认键收获")
                }
                "1", "3", "growing", "fragrance" -> rows += AccessibleRow("farm_speed_land_${land.index}", "$row，按确认键使用钻石加速")
                "4", "fragrance_ready" -> rows += AccessibleRow("farm_harvest_${land.index}", "$row，按确认键采收香材")
                else -> rows += AccessibleRow("farm_upgrade_land_${land.index}", "$row，按确认键升级香田")
            }
        }
        rows += AccessibleRow("farm_seed_inventory", "背包种子：${inventoryText(state.seeds, "暂无种子")}")
        rows += AccessibleRow("farm_crop_inventory", "背包作物：${inventoryText(state.crops, "暂无作物")}")
        rows += AccessibleRow("farm_processed_inventory", "加工品：${inventoryText(state.processed, "暂无加工品")}")
        rows += AccessibleRow("farm_aroma_inventory", "香方背包：${inventoryText(state.aromas, "暂无香方")}")
        // The effects row is omitted entirely when there are no effects.
        if (state.aromaEffects.isNotEmpty()) {
            rows += AccessibleRow(
                "farm_aroma_effects",
                "香方效果：${state.aromaEffects.joinToString("；") { "${safe(it.name)}${it.count}次" }}",
                enabled = false,
            )
        }
        val workshop = state.workshop.filter { it.id.isNotBlank() }
        if (workshop.isEmpty()) {
            rows += AccessibleRow("farm_workshop_empty", "加工坊：暂无加工任务", enabled = false)
        } else {
            workshop.forEach { item ->
                rows += AccessibleRow(
                    "farm_collect_workshop_${item.id}",
                    "加工坊：${safe(item.name)}，${PointTerm.replace(safe(item.statusText))}",
                    enabled = item.ready,
                )
            }
        }
        state.rules.recipes.filter { it.id.isNotBlank() }.forEach { recipe ->
            rows += AccessibleRow(
                "farm_start_workshop_${recipe.id}",
                "加工${safe(recipe.name)}，需要${safe(recipe.inputCropName)}${recipe.inputCount}个，加工${safe(recipe.secondsText)}",
            )
        }
        // Each aroma recipe yields two rows, a normal craft and a lucky craft.
        state.rules.aromaRecipes.filter { it.id.isNotBlank() }.forEach { recipe ->
            rows += AccessibleRow(
                "craft_aroma:${recipe.id}",
                "香方：合成${safe(recipe.name)}，需要${safe(recipe.inputRecipeName)}${recipe.inputCount}个",
            )
            rows += AccessibleRow("craft_lucky_aroma:${recipe.id}", "香方：幸运炼制${safe(recipe.name)}")
        }
        state.aromas.filter { it.id.isNotBlank() && it.count > 0 }.forEach { aroma ->
            rows += AccessibleRow("use_aroma:${aroma.id}", "香方：使用${safe(aroma.name)}")
        }
        // Finished orders stay listed but disabled.
        state.orders.filter { it.id.isNotBlank() }.forEach { order ->
            val suffix = if (order.done) "，已完成" else "，按确认键交付委托"
            rows += AccessibleRow("farm_complete_order_${order.id}", "${safe(order.title)}$suffix", enabled = !order.done)
        }
        val visitorOrders = state.visitorOrders.filter { it.id.isNotBlank() }
        if (visitorOrders.isEmpty()) {
            rows += AccessibleRow("farm_visitor_orders_empty", "来客委托：暂无来客委托", enabled = false)
        } else {
            visitorOrders.forEach { order ->
                val status = when {
                    order.done -> "，已完成"
                    order.ready -> "，按确认键提交来客委托"
                    else -> "，材料不足"
                }
                rows += AccessibleRow(
                    "farm_submit_visitor_order_${order.id}",
                    "来客委托：${safe(order.title)}$status",
                    enabled = order.ready && !order.done,
                )
            }
        }
        state.visitors.filter { it.id.isNotBlank() }.forEach { visitor ->
            val status = when {
                visitor.done -> "，已完成"
                visitor.ready -> "，按确认键接待来客"
                else -> "，已有${visitor.ownedCount}/${visitor.needCount}"
            }
            // The key uses slotIndex rather than the visitor id.
            rows += AccessibleRow("submit_visitor:${visitor.slotIndex}", "来客：${safe(visitor.title)}$status", enabled = visitor.ready && !visitor.done)
        }
        state.storyOrders.filter { it.id.isNotBlank() }.forEach { order ->
            val suffix = when {
                order.done -> "，已完成"
                order.ready -> "，按确认键提交故事香帖"
                else -> "，需要${safe(order.aromaName)}${order.needCount}份"
            }
            rows += AccessibleRow("complete_story_order:${order.id}", "故事香帖：${safe(order.title)}$suffix", enabled = order.ready && !order.done)
        }
        val daily = state.dailyThree
        // Blank server text is replaced with the built-in daily defaults below.
        val dailyName = safe(daily.name.ifBlank { "每日听香" })
        val dailyTitle = safe(daily.title.ifBlank { "收获3次、完成委托1次、完成加工1次" })
        val dailyReward = safe(daily.rewardText.ifBlank { "金币180，经验30，声望20，今日福签次数提升到2次。" })
        val dailyGuide = safe(daily.guideText.ifBlank { "今日听香指引：先去香田完成一次香田收获，再回来查看每日听香进度。" })
        val dailyGuideAction = safe(daily.guideActionName.ifBlank { "查看今日建议" })
        val manorTitle = safe(state.manorTitle.ifBlank { "初闻香客" })
        val manorTitleDetail = safe(state.manorTitleDetail.ifBlank { "香境刚刚起步，适合先熟悉香田、委托和每日听香。" })
        rows += AccessibleRow("farm_daily_tingxiang_guide", "$dailyGuide，建议操作：$dailyGuideAction")
        rows += AccessibleRow("farm_daily_tingxiang_manor_title", "当前阶段称号：$manorTitle。$manorTitleDetail")
        rows += AccessibleRow("farm_daily_tingxiang_summary", "$dailyName：$dailyTitle")
        daily.suggestion.trim().takeIf { it.isNotBlank() }?.let { suggestion ->
            rows += AccessibleRow("farm_daily_tingxiang_suggestion", "香灵今日建议：${safe(suggestion)}")
        }
        // With no goals, a single goal row built from the daily title takes id suffix 0.
        if (daily.goals.isEmpty()) {
            rows += AccessibleRow("farm_daily_tingxiang_goal_0", "今日目标：$dailyTitle")
        } else {
            daily.goals.forEachIndexed { index, goal ->
                val status = if (goal.done) "已完成" else "进度${goal.current}/${goal.target.coerceAtLeast(1)}"
                rows += AccessibleRow(
                    goal.id.takeIf { it > 0 }?.let { "farm_daily_tingxiang_goal_$it" } ?: "farm_daily_tingxiang_goal_${index + 1}",
                    "今日目标：${safe(goal.title)}，$status",
                )
            }
        }
        rows += AccessibleRow("farm_daily_tingxiang_reward", "完成奖励：$dailyReward")
        // Claimable only when ready and not yet claimed.
        rows += AccessibleRow("farm_claim_daily_three", "领取每日听香奖励", enabled = daily.ready && !daily.claimed)
        rows += AccessibleRow("draw_lucky_slip", "听香福签：${safe(state.luckySlip.title)}", enabled = state.luckySlip.canDraw)
        rows += AccessibleRow("farm_collection_title_path", "听香录/成就称号：查看香气图鉴、成就称号和长期加成")
        state.tasks.filter { it.id.isNotBlank() }.forEach { task ->
            val status = when {
                task.claimed -> "，已领取"
                task.ready -> "，可领取"
                else -> "，进度${task.current}/${task.target.coerceAtLeast(1)}"
            }
            rows += AccessibleRow("farm_claim_task_${task.id}", safe(task.title) + status, enabled = task.ready && !task.claimed)
        }
        if (state.collectionCategories.isEmpty()) {
            rows += AccessibleRow("farm_collection_categories_empty", "听香录/成就称号：暂无分类进度", enabled = false)
        } else {
            state.collectionCategories.forEach { category ->
                rows += AccessibleRow(
                    "claim_collection_bonus:${category.id}",
                    "听香录/成就称号：${safe(category.name)}，${category.discoveredCount}/${category.totalCount}，${category.percent}%，${safe(category.bonusText)}${if (category.bonusActive) "，加成已生效" else "，按确认键领取加成"}",
                    enabled = category.bonusReady && !category.bonusActive,
                )
            }
        }
        // Undiscovered items and items with a blank id are hidden. If none remain, a placeholder
        // row is shown.
        val collectionDiscovered = state.collection.filter { it.discovered && it.id.isNotBlank() }
        if (collectionDiscovered.isEmpty()) {
            rows += AccessibleRow("farm_collection_empty", "图鉴收集：暂无已发现项目", enabled = false)
        } else {
            collectionDiscovered.forEach { item ->
                rows += AccessibleRow(
                    "farm_claim_collection_${item.id}",
                    "图鉴收集：${safe(item.name)}，${safe(item.categoryName.ifBlank { item.type })}${if (item.rewardClaimed) "，奖励已领取" else "，按确认键领取奖励"}",
                    enabled = !item.rewardClaimed,
                )
            }
        }
        // Only the first twelve seed rules get purchase rows. A negative price displays as 0.
        state.rules.seeds.filter { it.id.isNotBlank() }.take(12).forEach { rule ->
            rows += AccessibleRow("farm_buy_seed_${rule.id}", "购买${safe(rule.name)}种子，${rule.buy.coerceAtLeast(0)}金币")
        }
        rows += AccessibleRow("refresh_visitors", "刷新来客", enabled = true)
        rows += AccessibleRow("farm_refresh_orders", "刷新委托，消耗钻石")
        rows += AccessibleRow("farm_back_leisure", "返回休闲娱乐")
        return rows
    }

}
