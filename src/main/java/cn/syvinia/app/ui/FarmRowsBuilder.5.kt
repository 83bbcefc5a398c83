package cn.syvinia.app.ui

import cn.syvinia.app.model.FarmExploreRun

// Excerpt of the FarmRowsBuilder object. This part turns a farm exploration run into the
// list of accessible rows shown to the player, and holds small text helpers for loot, risk and time.
// Used here, declared in other parts:
//   private fun farmBattleSkillLabel(skillId: String): String
//   private fun safe(value: String): String
object FarmRowsBuilder {
    fun buildFarmExploreRunItems(run: FarmExploreRun): List<AccessibleRow> {
        val rows = mutableListOf<AccessibleRow>()
        val node = run.node
        rows += AccessibleRow("farm_explore_node_title", node.title.ifBlank { "当前寻香节点" }, staticRow = true)
        rows += AccessibleRow("farm_explore_status", node.statusSummary.ifBlank { "行力${run.actionPoints}/${run.actionPointsMax}，生命${run.hp}/${run.hpMax}" }, staticRow = true)
        rows += AccessibleRow("farm_explore_scene_summary", node.sceneSummary.ifBlank { "请根据当前线索选择下一步。" }, staticRow = true)
        rows += AccessibleRow("farm_explore_scene_detail", node.sceneDetail.ifBlank { "暂无详细场景。" }, staticRow = true)
        rows += AccessibleRow("farm_explore_clues", "线索：${node.clues.joinToString("；").ifBlank { "暂无" }}", staticRow = true)
        // The row id carries run, step and node token, so a choice row from an earlier step never
        // shares an id with the current one.
        node.choices.forEach { choice ->
            rows += AccessibleRow(
                id = "farm_explore_choice:${run.runId}:${run.stepNo}:${run.nodeToken}:${choice.id}",
                text = "${safe(choice.label)}，风险：${riskText(choice.riskLevel)}。${safe(choice.description)}" +
                    choice.disabledReason.trim().takeIf { it.isNotBlank() }?.let { "；不可用原因：$it" }.orEmpty(),
                enabled = choice.enabled,
            )
        }
        // Skills, defend and retreat are enabled only when the run is in "battle", the battle is
        // "active" and a turn token exists. Reward choices depend only on the run being in
        // "reward".
        run.battle?.let { battle ->
            val active = run.state.equals("battle", ignoreCase = true) &&
                battle.state.equals("active", ignoreCase = true) &&
                battle.turnToken.isNotBlank()
            rows += AccessibleRow(
                "farm_explore_battle_status",
                "战斗状态：第${battle.roundNo.coerceAtLeast(1)}回合，${safe(battle.enemyName)}，敌方生命${battle.enemyHp}/${battle.enemyHpMax}，护盾${battle.enemyShield}，意图：${safe(battle.enemyIntent)}",
                battle.resultText,
                staticRow = true,
            )
            battle.skills.forEach { skill ->
                val enabled = active && skill.enabled
                rows += AccessibleRow(
                    FarmActionPayloadBuilder.exploreBattleSkill(run.runId, run.stepNo, run.nodeToken, battle.turnToken, skill.id),
                    "${farmBattleSkillLabel(skill.id)}${safe(skill.name)}，${safe(skill.description)}",
                    "".takeIf { enabled } ?: skill.disabledReason.ifBlank { "当前不在可行动的战斗回合" },
                    enabled,
                )
            }
            rows += AccessibleRow(
                FarmActionPayloadBuilder.exploreBattleDefend(run.runId, run.stepNo, run.nodeToken, battle.turnToken),
                "防守观察，获得护盾并查看敌方意图",
                "".takeIf { active } ?: "当前不在可行动的战斗回合",
                active,
            )
            rows += AccessibleRow(
                FarmActionPayloadBuilder.exploreBattleRetreat(run.runId, run.stepNo, run.nodeToken),
                "撤离战斗",
                if (active) "需要确认，可能损失生命或收获" else "当前不可撤离",
                active,
            )
            val rewards = run.state.equals("reward", ignoreCase = true)
            battle.rewardOptions.forEach { option ->
                rows += AccessibleRow(
                    FarmActionPayloadBuilder.exploreBattleReward(run.runId, run.stepNo, run.nodeToken, option.id),
                    "战斗奖励：${safe(option.name)}，${safe(option.description)}",
                    if (rewards) "选择后进入下一节点" else "战斗结束后可选择",
                    rewards,
                )
            }
        }
        // Once-per-run use is read from marker strings in temporaryEffects:
        // "support_used_<aromaId>" for each aroma, and "tool_ability_used" for the tool.
        val usedSupports = run.temporaryEffects.toSet()
        // Blank and repeated aroma ids are dropped so each aroma yields one row with a distinct
        // action id.
        run.loadout.supportAromaIds.filter { it.isNotBlank() }.distinct().forEach { aromaId ->
            val used = usedSupports.contains("support_used_$aromaId")
            rows += AccessibleRow(
                FarmActionPayloadBuilder.exploreSupportAroma(run.runId, run.stepNo, run.nodeToken, aromaId),
                "使用随行香方：香方$aromaId，恢复25点生命",
                if (used) "本次寻香已经使用" else "会消耗库存1份，需要确认",
                !used,
            )
        }
        if (run.loadout.toolId.isNotBlank()) {
            val used = usedSupports.contains("tool_ability_used")
            rows += AccessibleRow(
                FarmActionPayloadBuilder.exploreToolAbility(run.runId, run.stepNo, run.nodeToken, run.loadout.toolId),
                "使用香具能力：${safe(run.loadout.toolName.ifBlank { run.loadout.toolId })}，获得20点护盾",
                if (used) "本次寻香已经使用" else "每次寻香只能使用一次，需要确认",
                !used,
            )
        }
        val protected = run.protectedLoot.toSet()
        rows += AccessibleRow(
            "farm_explore_protected_summary",
            "护匣：${run.protectedLoot.size}/${run.protectedSlots.coerceAtLeast(0)}，${run.protectedLoot.joinToString("、") { farmExploreLootName(it) }.ifBlank { "暂无已保护物品" }}",
            staticRow = true,
        )
        run.loot.filter { it.isNotBlank() }.distinct().forEach { item ->
            val name = farmExploreLootName(item)
            when {
                item in protected -> rows += AccessibleRow("farm_explore_loot:$item", "战利品：$name", "已在护匣中", staticRow = true)
                // Rare loot gets a protect action only while the box still has a free slot; the
                // raw slot count is compared here, not the clamped one shown in the summary.
                item.contains("rare", ignoreCase = true) && run.protectedLoot.size < run.protectedSlots -> rows += AccessibleRow(
                    FarmActionPayloadBuilder.exploreProtectLoot(run.runId, run.stepNo, run.nodeToken, item),
                    "保护稀有战利品：$name",
                    "放入护匣，需要确认",
                )
                // With the box full, a rare item gets one replace row per distinct protected item.
                // If the box holds nothing and has no slots, this loop is empty and the item gets
                // no row at all.
                item.contains("rare", ignoreCase = true) -> run.protectedLoot.filter { it.isNotBlank() }.distinct().forEach { current ->
                    rows += AccessibleRow(
                        FarmActionPayloadBuilder.exploreReplaceProtectedLoot(run.runId, run.stepNo, run.nodeToken, item, current),
                        "用${name}替换护匣中的${farmExploreLootName(current)}",
                        "原物品将失去保护，需要确认",
                    )
                }
                else -> rows += AccessibleRow("farm_explore_loot:$item", "战利品：$name", "普通物品无需放入护匣", staticRow = true)
            }
        }
        rows += AccessibleRow(
            "farm_explore_recent_result",
            "最近结果：${node.recentResult.ifBlank { run.recentResult.ifBlank { "暂无" } }}",
            staticRow = true,
        )
        rows += AccessibleRow(
            FarmActionPayloadBuilder.exploreReturnHome(run.runId, run.stepNo, run.nodeToken),
            "主动归返",
            "结束本次寻香，需要确认",
        )
        return rows
    }

    private fun farmExploreLootName(value: String): String {
        val trimmed = value.trim()
        return when {
            // The name keeps only the text after the last underscore, e.g. "rare_material_7" gives
            // "稀有香材7". The boss prefix is cut whole instead, so "boss_rare_a_b" keeps "a_b".
            trimmed.startsWith("rare_material_", ignoreCase = true) -> "稀有香材${trimmed.substringAfterLast('_')}"
            trimmed.startsWith("common_material_", ignoreCase = true) -> "普通香材${trimmed.substringAfterLast('_')}"
            trimmed.startsWith("boss_rare_", ignoreCase = true) -> "守关稀有战利品：${trimmed.drop("boss_rare_".length)}"
            trimmed.equals("rare_battle_reward", ignoreCase = true) -> "战斗稀有香材"
            trimmed.startsWith("common_battle_", ignoreCase = true) -> "战斗普通香材${trimmed.substringAfterLast('_')}"
            else -> trimmed.ifBlank { "未命名物品" }
        }
    }

    private fun formatSeconds(seconds: Int): String {
        val safe = seconds.coerceAtLeast(0)
        // Negative input is shown as zero. For example, 125 gives "2分5秒".
        return "${safe / 60}分${safe % 60}秒"
    }

    private fun markText(marked: Boolean): String = if (marked) "已点亮" else "未点亮"

    /**
     * Matching ignores case and surrounding spaces. Any other level reads as "未知".
     */
    private fun riskText(level: String): String = when (level.trim().lowercase()) {
        "safe" -> "稳妥"
        "normal" -> "普通"
        "dangerous" -> "危险"
        else -> "未知"
    }

}
