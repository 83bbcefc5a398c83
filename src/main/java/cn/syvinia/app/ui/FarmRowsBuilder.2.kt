package cn.syvinia.app.ui

import cn.syvinia.app.model.FarmArenaBattle
import cn.syvinia.app.model.FarmArenaSkill
import cn.syvinia.app.model.FarmTrialBattle
import cn.syvinia.app.model.FarmTrialDifficulty
import cn.syvinia.app.model.FarmTrialSkill
import cn.syvinia.app.model.FarmTrialState
import java.util.Locale

// Builds the row lists for arena battles and trial sessions, and the status text for trial battles.
object FarmRowsBuilder {
    /**
     * An arena battle not in the "active" state (compared case-insensitively) shows only the
     * result, the log and a back row. Otherwise it shows status, result, skills, log, leave,
     * forfeit and back.
     */
    fun arenaBattleRows(battle: FarmArenaBattle): List<AccessibleRow> {
        val active = battle.state.equals("active", ignoreCase = true)
        if (!active) {
            return listOf(
                AccessibleRow(
                    id = "farm_arena_result",
                    text = "最终结果：${PointTerm.replace(battle.resultText).ifBlank { "战斗已经结束。" }}；最终战况：${arenaBattleStatusText(battle)}",
                    enabled = false
                ),
                AccessibleRow(
                    id = "farm_arena_log",
                    text = "完整战报：${PointTerm.replace(battle.logs.joinToString("；")).ifBlank { "暂无战报" }}",
                    enabled = false
                ),
                AccessibleRow(id = "farm_back_main", text = "返回擂台菜单")
            )
        }
        // Skill rows are enabled only when both the battle id and the turn token are present, so
        // an enabled flag sent with a skill cannot make it clickable on its own.
        val readyActions = battle.battleId.isNotBlank() && battle.turnToken.isNotBlank()
        val skillsById = battle.skills.associateBy { it.id }
        // Always three skill rows in a fixed order. Slots missing from the battle get disabled
        // placeholders, and skills with any other id are never shown. If two skills share an id,
        // associateBy keeps the last one.
        val skills = listOf(
            skillsById["skill_one"] ?: FarmArenaSkill(
                id = "skill_one",
                name = "技能一",
                enabled = false,
                unavailableReason = "当前不可用"
            ),
            skillsById["skill_two"] ?: FarmArenaSkill(
                id = "skill_two",
                name = "技能二",
                enabled = false,
                unavailableReason = "当前不可用"
            ),
            skillsById["strong_skill"] ?: FarmArenaSkill(
                id = "strong_skill",
                name = "强技",
                enabled = false,
                unavailableReason = "当前不可用"
            )
        )
        val rows = mutableListOf<AccessibleRow>()
        rows += AccessibleRow(
            id = "farm_arena_battle_status",
            text = "当前战况：${arenaBattleStatusText(battle)}",
            enabled = false
        )
        rows += AccessibleRow(
            id = "farm_arena_result",
            text = "本回合结果：${PointTerm.replace(battle.resultText).ifBlank { "等待选择技能。" }}",
            enabled = false
        )
        skills.forEach { skill ->
            val enabled = readyActions && skill.enabled
            // The reason text appears only on disabled rows, with a generic fallback when it is
            // blank.
            val reason = if (enabled) "" else skill.unavailableReason.ifBlank { "当前不可用" }
            // The row id is the action payload. It is built even for disabled rows, where the
            // battle id or token may be blank.
            rows += AccessibleRow(
                id = FarmActionPayloadBuilder.arenaUseSkill(
                    battleId = battle.battleId,
                    action = skill.id,
                    turnToken = battle.turnToken
                ),
                text = listOf(
                    "${farmBattleSkillLabel(skill.id)}${skill.name.ifBlank { "未命名技能" }}",
                    skill.description,
                    reason
                ).filter { it.isNotBlank() }.joinToString("，"),
                enabled = enabled
            )
        }
        rows += AccessibleRow(
            id = "farm_arena_log",
            text = "完整战报：${PointTerm.replace(battle.logs.joinToString("；")).ifBlank { "暂无战报" }}",
            enabled = false
        )
        rows += AccessibleRow(id = "farm_arena_leave", text = "暂离战斗")
        // Forfeit needs only the battle id, not a turn token, so it stays available between turns.
        rows += AccessibleRow(
            id = FarmActionPayloadBuilder.arenaForfeitBattle(battle.battleId),
            text = "认输",
            enabled = battle.battleId.isNotBlank()
        )
        rows += AccessibleRow(id = "farm_back_main", text = "返回擂台菜单")
        return rows.toList()
    }

    fun trialRows(trial: FarmTrialState): List<AccessibleRow> {
        // Only these states open the battle view, compared under Locale.ROOT so that case mapping
        // does not depend on the device locale. A null battle or any other state shows the trial
        // menu. Finished states reach the result branch of trialBattleRows.
        val battle = trial.activeBattle?.takeIf {
            it.state.lowercase(Locale.ROOT) in setOf("active", "win", "loss", "draw", "forfeit")
        }
        if (battle != null) {
            return trialBattleRows(battle)
        }
        // An empty difficulty list is replaced by three built-in difficulties, so the menu never
        // lacks start rows.
        val difficulties = trial.difficulties.ifEmpty {
            listOf(
                FarmTrialDifficulty("peer", "对等", "双方基础一致，适合练手。"),
                FarmTrialDifficulty("high", "高级", "对手有额外被动，更看运气。"),
                FarmTrialDifficulty("ultimate", "终极", "对手被动更频繁，需要技能搭配。")
            )
        }
        val rows = mutableListOf<AccessibleRow>()
        val todayCount = trial.todayCount.coerceAtLeast(0)
        // The limit is clamped to at least 1 so the summary never reads "/0". For example, a limit
        // of -3 shows as 1.
        val todayLimit = trial.todayLimit.coerceAtLeast(1)
        val remainingCount = trial.remainingCount.coerceAtLeast(0)
        val rewardRule = copyText(trial.rewardRuleText)
        rows += AccessibleRow(
            id = "farm_trial_summary",
            text = "签运试炼，今日${todayCount}/${todayLimit}次，剩余${remainingCount}次。" +
                if (rewardRule.isNotBlank()) {
                    rewardRule
                } else {
                    "每次奖励金币500、香石5个、护香石3个，并有额外随机道具。"
                },
            enabled = false
        )
        // Blank parts are dropped, and the result row is added only when at least one part
        // remains.
        val latest = listOf(
            trial.lastResultText,
            trial.lastRewardText
        ).filter { it.isNotBlank() }.joinToString("，")
        if (latest.isNotBlank()) {
            rows += AccessibleRow(
                id = "farm_trial_result",
                text = "上次结果：${copyText(latest)}",
                enabled = false
            )
        }
        // Difficulties with a blank id are skipped because the id becomes the start payload.
        difficulties.filter { it.id.isNotBlank() }.forEach { difficulty ->
            val selected = if (difficulty.id.equals(trial.selectedDifficulty, ignoreCase = true)) {
                "，当前选择"
            } else {
                ""
            }
            rows += AccessibleRow(
                id = FarmActionPayloadBuilder.trialStartBattle(difficulty.id),
                text = "${safe(difficulty.name)}，${copyText(difficulty.description).ifBlank { trialDifficultyText(difficulty.id) }}$selected，开始试炼",
                enabled = trial.remainingCount > 0
            )
        }
        // This uses the same condition as the enabled check above, so the used-up notice appears
        // exactly when every start row is disabled.
        if (trial.remainingCount <= 0) {
            rows += AccessibleRow(
                id = "farm_trial_no_count",
                text = "今日签运试炼次数已用完，明天再来。",
                enabled = false
            )
        }
        rows += AccessibleRow(id = "farm_back_main", text = "返回听香物语")
        return rows.toList()
    }

    fun trialBattleRows(battle: FarmTrialBattle): List<AccessibleRow> {
        // Any state other than "active", such as win or forfeit, gets the read-only result view.
        val active = battle.state.equals("active", ignoreCase = true)
        if (!active) {
            // The separator is added only for a non-blank reward, so no stray comma follows the
            // result.
            val reward = battle.rewardText.trim().takeIf { it.isNotBlank() }?.let { "，$it" }.orEmpty()
            return listOf(
                AccessibleRow(
                    id = "farm_trial_result",
                    text = "试炼结果：${PointTerm.replace(battle.resultText).ifBlank { "试炼已经结束。" }}$reward",
                    enabled = false
                ),
                AccessibleRow(
                    id = "farm_trial_log",
                    text = "完整战报：${PointTerm.replace(battle.logs.joinToString("；")).ifBlank { "暂无试炼战报" }}",
                    enabled = false
                ),
                AccessibleRow(id = "farm_back_trial", text = "返回签运试炼")
            )
        }
        val readyActions = battle.battleId.isNotBlank() && battle.turnToken.isNotBlank()
        val skillsById = battle.skills.associateBy { it.id }
        val skills = listOf(
            skillsById["skill_one"] ?: FarmTrialSkill(
                id = "skill_one",
                name = "听风击",
                description = "普通",
                enabled = false,
                unavailableReason = "当前不可用"
            ),
            skillsById["skill_two"] ?: FarmTrialSkill(
                id = "skill_two",
                name = "凝露守",
                description = "普通",
                enabled = false,
                unavailableReason = "当前不可用"
            ),
            skillsById["strong_skill"] ?: FarmTrialSkill(
                id = "strong_skill",
                name = "归香破",
                description = "强技",
                enabled = false,
                unavailableReason = "第3回合起可用"
            )
        )
        val rows = mutableListOf<AccessibleRow>()
        rows += AccessibleRow(
            id = "farm_trial_battle_status",
            text = "当前试炼：${trialBattleStatusText(battle)}",
            enabled = false
        )
        rows += AccessibleRow(
            id = "farm_trial_result",
            text = "本回合结果：${PointTerm.replace(battle.resultText).ifBlank { "等待选择技能。" }}",
            enabled = false
        )
        skills.forEach { skill ->
            val enabled = readyActions && skill.enabled
            val reason = if (enabled) "" else skill.unavailableReason.ifBlank { "当前不可用" }
            rows += AccessibleRow(
                id = FarmActionPayloadBuilder.trialUseSkill(
                    battleId = battle.battleId,
                    action = skill.id,
                    turnToken = battle.turnToken
                ),
                text = listOf(
                    "${farmBattleSkillLabel(skill.id)}${skill.name.ifBlank { "未命名技能" }}",
                    skill.description,
                    reason
                ).filter { it.isNotBlank() }.joinToString("，"),
                enabled = enabled
            )
        }
        rows += AccessibleRow(
            id = "farm_trial_log",
            text = "完整战报：${PointTerm.replace(battle.logs.joinToString("；")).ifBlank { "暂无试炼战报" }}",
            enabled = false
        )
        rows += AccessibleRow(id = "farm_trial_leave", text = "暂离试炼")
        rows += AccessibleRow(
            id = FarmActionPayloadBuilder.trialForfeitBattle(battle.battleId),
            text = "认输",
            enabled = battle.battleId.isNotBlank()
        )
        rows += AccessibleRow(id = "farm_back_trial", text = "返回签运试炼")
        return rows.toList()
    }

    private fun trialBattleStatusText(battle: FarmTrialBattle): String {
        val parts = mutableListOf<String>()
        parts += "难度${safe(battle.difficultyName).ifBlank { safe(battle.difficulty) }}"
        // Both numbers are clamped to at least 1. For example, roundNo 0 and maxRounds 0 show as
        // "第1/1回合".
        parts += "第${battle.roundNo.coerceAtLeast(1)}/${battle.maxRounds.coerceAtLeast(1)}回合"
        parts += "签运${safe(battle.signatureName)}"
        parts += "我方生命${battle.playerHp.coerceAtLeast(0)}/${battle.playerMaxHp.coerceAtLeast(1)}，护盾${battle.playerShield.coerceAtLeast(0)}"
        parts += "对手${battle.opponentName.ifBlank { "试炼对手" }}生命${battle.opponentHp.coerceAtLeast(0)}/${battle.opponentMaxHp.coerceAtLeast(1)}，护盾${battle.opponentShield.coerceAtLeast(0)}"
        // The signature text follows the closing full stop directly.
        val status = parts.joinToString("，") + "。"
        return if (battle.signatureText.isNotBlank()) status + copyText(battle.signatureText) else status
    }

}
