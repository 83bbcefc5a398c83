package cn.syvinia.app.ui

import cn.syvinia.app.model.FarmArenaBattle
import cn.syvinia.app.model.FarmRealmLand
import cn.syvinia.app.model.FarmState

/**
 * Builds the lists of accessible rows for the farm screens.
 */
object FarmRowsBuilder {
    /**
     * Matching ignores case and surrounding spaces; any unrecognised or blank id falls to the
     * equal-footing text.
     */
    private fun trialDifficultyText(id: String): String = when (id.trim().lowercase()) {
        "high" -> "高级，纯运气局，对手有额外被动。"
        "ultimate" -> "终极，策略局，对手被动更频繁。"
        else -> "对等，练手局，双方基础一致。"
    }

    /**
     * Values are clamped for display only: round numbers and maximums to at least 1, HP and
     * shields to at least 0. A roundNo of 0 reads as round 1, and a playerMaxHp of 0 reads as
     * "/1".
     */
    private fun arenaBattleStatusText(battle: FarmArenaBattle): String {
        return buildString {
            append("第${battle.roundNo.coerceAtLeast(1)}回合，共${battle.maxRounds.coerceAtLeast(1)}回合；")
            append("我方生命${battle.playerHp.coerceAtLeast(0)}/${battle.playerMaxHp.coerceAtLeast(1)}，护盾${battle.playerShield.coerceAtLeast(0)}，${battle.playerStatusText.ifBlank { "状态正常" }}；")
            append("对手${battle.opponentName.ifBlank { "擂台对手" }}生命${battle.opponentHp.coerceAtLeast(0)}/${battle.opponentMaxHp.coerceAtLeast(1)}，护盾${battle.opponentShield.coerceAtLeast(0)}，${battle.opponentStatusText.ifBlank { "状态正常" }}。")
            if (battle.opponentTypeName.isNotBlank()) append("对手类型：${battle.opponentTypeName}。")
            // The event text goes last and gets no closing punctuation added.
            if (battle.eventText.isNotBlank()) append("本回合事件：${battle.eventText}")
        }
    }

    fun aromaToolRows(state: FarmState, toolId: String): List<AccessibleRow> {
        // Only the requested id is trimmed; tool ids are compared as stored.
        val tool = state.aromaTools.firstOrNull { it.id == toolId.trim() }
        // An unknown tool yields a disabled notice plus the back row, so the screen is never
        // empty.
        if (tool == null) return listOf(AccessibleRow(rowId = "farm_aroma_tool_missing", title = "没有找到这个香具，请返回后刷新庄园。", enabled = false), AccessibleRow(rowId = "farm_back_spirit", title = "返回香灵"))
        // Only tool items with these ids are listed as strengthening stones, in the order they
        // appear in toolItems.
        val stoneIds = setOf("3", "4", "5")
        val stones = state.toolItems.filter { it.id in stoneIds }
        return buildList {
            add(AccessibleRow(rowId = "farm_aroma_tool_current:${tool.id}", title = "香具：${safe(tool.name)}，当前${tool.level}级，目标${tool.targetLevel}级，祝福${tool.bless}/${tool.blessMax.coerceAtLeast(1)}，安全线${tool.safeLine}级，${safe(tool.effectText)}", enabled = false))
            // A stone row stays listed but disabled when the count is zero or the tool has reached
            // maxLevel.
            stones.forEach { stone ->
                add(AccessibleRow(rowId = FarmActionPayloadBuilder.strengthenAromaTool(tool.id, stone.id), title = "使用${safe(stone.name)}强化${safe(tool.name)}，现有${stone.count}个，本次强化成功率${strengthenRateText(tool, stone)}，${strengthenFailureText(tool, stone)}，按确认键强化", enabled = stone.count > 0 && tool.level < tool.maxLevel))
            }
            add(AccessibleRow(rowId = "farm_back_spirit", title = "返回香灵"))
        }
    }

    fun buildFarmMainMenuItems(state: FarmState, unreadMailCount: Int = 0): List<AccessibleRow> = listOf(
        AccessibleRow(rowId = FarmMenu.Mail.rowId, title = mailTitle(unreadMailCount), subtitle = "查看听香信箱"),
        AccessibleRow(rowId = FarmMenu.Fate.rowId, title = FarmMenu.Fate.title, subtitle = "查看和发布结缘信息"),
        AccessibleRow(rowId = FarmMenu.Realm.rowId, title = FarmMenu.Realm.title, subtitle = "统一管理香境土地和蕴灵"),
        AccessibleRow(rowId = FarmMenu.Explore.rowId, title = FarmMenu.Explore.title, subtitle = "进入寻香分支探索"),
        AccessibleRow(rowId = FarmMenu.Spirit.rowId, title = FarmMenu.Spirit.title, subtitle = "管理香灵结契和香具"),
        AccessibleRow(rowId = FarmMenu.Arena.rowId, title = FarmMenu.Arena.title, subtitle = "进入擂台挑战"),
        AccessibleRow(rowId = FarmMenu.Storage.rowId, title = FarmMenu.Storage.title, subtitle = "查看仓库和加工"),
        AccessibleRow(rowId = FarmMenu.Drift.rowId, title = FarmMenu.Drift.title, subtitle = "查看好运漂流"),
        AccessibleRow(rowId = FarmMenu.Shop.rowId, title = FarmMenu.Shop.title, subtitle = "购买种子和道具"),
        AccessibleRow(rowId = FarmMenu.Leaderboard.rowId, title = FarmMenu.Leaderboard.title, subtitle = "查看排行榜"),
        AccessibleRow(rowId = FarmMenu.System.rowId, title = FarmMenu.System.title, subtitle = "查看系统设置")
    )

    fun buildFarmRealmItems(state: FarmState): List<AccessibleRow> = buildList {
        val realm = state.realm
        val slot = realm.timeSlot
        val weather = realm.weather
        val weekly = realm.weekly
        add(AccessibleRow(rowId = "farm_realm_time", title = "时辰：${safe(slot.name)}，地图${safe(slot.mapName)}，剩余${formatSeconds(slot.remainingSeconds)}", readOnly = true))
        add(AccessibleRow(rowId = "farm_realm_bonus", title = "时辰加成：${safe(slot.bonusText)}；风险：${safe(slot.riskText)}", readOnly = true))
        add(AccessibleRow(rowId = "farm_realm_weather", title = "天气：${safe(weather.name)}；加成：${safe(weather.bonusText)}；风险：${safe(weather.riskText)}", readOnly = true))
        // Only the maximum is clamped; the current energy is shown as given.
        add(AccessibleRow(rowId = "farm_realm_energy", title = "香境精力：${realm.energy.current}/${realm.energy.max.coerceAtLeast(1)}；${safe(realm.energy.statusText)}", readOnly = true))
        add(AccessibleRow(rowId = "farm_realm_weekly", title = "本周四时印记：清晨${markText(weekly.marks.dawn)}，午后${markText(weekly.marks.afternoon)}，黄昏${markText(weekly.marks.dusk)}，夜间${markText(weekly.marks.night)}", readOnly = true))
        // The blend row is actionable only while available and unused; once used, the "completed"
        // text wins even if it is still available.
        if (weekly.blendAvailable && !weekly.blendUsed) add(AccessibleRow(rowId = "farm_realm_blend", title = "四时合香：确认后结算本周合香奖励")) else add(AccessibleRow(rowId = "farm_realm_blend_status", title = if (weekly.blendUsed) "四时合香：本周已完成" else "四时合香：尚未集齐四种印记", enabled = false, readOnly = true))
        // Without realm lands, fall back to the plain farm lands.
        val lands = realm.lands.ifEmpty { state.lands.map { land -> FarmRealmLand(index = land.index, level = land.landLevel, cropName = land.cropName, status = land.status, statusText = land.statusText, remainingSeconds = land.remainingSeconds, canHarvest = land.status.equals("ready", ignoreCase = true) || land.status.equals("mature", ignoreCase = true)) } }.filter { it.index > 0 }
        lands.forEach { land ->
            val statusText = land.statusText.ifBlank { land.status }
            val base = "第${land.index}块香境土地，${safe(statusText)}"
            add(AccessibleRow(rowId = "farm_realm_land_${land.index}", title = "$base，等级${land.level}", readOnly = true))
            // Only one action row per land: planting wins over harvesting, which wins over
            // watering. Watering is offered for "growing", "1" or "3" only; any other status gets
            // no action row.
            when {
                land.canPlant -> add(AccessibleRow(rowId = "farm_realm_plant:${land.index}", title = "$base，播种"))
                land.canHarvest -> add(AccessibleRow(rowId = "farm_realm_harvest:${land.index}", title = "$base，直接采收"))
                land.status.equals("growing", ignoreCase = true) || land.status.equals("1", ignoreCase = true) || land.status.equals("3", ignoreCase = true) -> add(AccessibleRow(rowId = "farm_realm_water:${land.index}", title = "$base，浇水。${safe(land.conditionText)}"))
            }
            if (land.canInfusion) {
                land.availableInfusionModes.filter { it.id.isNotBlank() }.forEach { mode ->
                    val reason = if (mode.enabled) "" else "，不可用原因：${safe(mode.disabledReason)}"
                    add(AccessibleRow(
                        rowId = "farm_realm_infusion:${land.index}:${mode.id}",
                        title = "${safe(mode.name)}，投入${safe(mode.costText)}，实际成功率${mode.successRate}% ，失败结果：${safe(mode.failureText)}，预计${formatSeconds(mode.durationSeconds)}，奖励：${safe(mode.rewardText)}$reason",
                        enabled = mode.enabled
                    ))
                }
            }
        }
        add(AccessibleRow(rowId = "farm_back_main", title = "返回听香物语"))
    }

    fun buildFarmExploreSetupItems(state: FarmState): List<AccessibleRow> = buildList {
        val summary = state.explorationSummary
        add(AccessibleRow(rowId = "farm_explore_summary", title = "当前时辰${safe(summary.timeSlotId)}，地图${safe(summary.mapName)}，免费次数${if (summary.freeAvailable) "可用" else "已用"}，探索令${summary.tokenCount}", readOnly = true))
        add(AccessibleRow(rowId = "farm_explore_atlas", title = "香图：已发现${summary.atlasDiscovered}/${summary.atlasTotal}，历史记录${summary.historyCount}次", readOnly = true))
        // A resume row appears only while a run is active; the start row is always added.
        summary.activeRun?.let { run ->
            add(AccessibleRow(rowId = "farm_explore_resume:${run.runId}", title = "继续寻香：${safe(run.routeThemeName)}，剩余${formatSeconds(run.remainingSeconds)}"))
        }
        add(AccessibleRow(rowId = "farm_explore_start_run::::", title = "开始新的寻香"))
        add(AccessibleRow(rowId = "farm_back_main", title = "返回听香物语"))
    }

}
