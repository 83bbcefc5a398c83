/*
 * Turns farm models into ordered lists of AccessibleRow for every farm screen: the entry, summary,
 * profile and per-menu screens, the arena and trial screens, the realm screen, exploration setup
 * and runs, leaderboards, mail and the fate wall. Each row id works as an action key. It is either
 * a fixed string, a prefix plus an index, or a payload from FarmActionPayloadBuilder, and each
 * enabled flag is worked out from the counts and limits in the state. Most menu screens come from
 * one large legacyStateRows list that rowBelongsToMenu filters, so a new row only shows up if that
 * function accepts its id. Display text goes through safe or copyText, which trim it, swap old
 * wording and fill blanks. The object keeps no mutable state, so each builder depends only on its
 * arguments.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.FarmArenaBattle
import cn.syvinia.app.model.FarmArenaSkill
import cn.syvinia.app.model.FarmAromaTool
import cn.syvinia.app.model.FarmExploreEnvelope
import cn.syvinia.app.model.FarmExploreRun
import cn.syvinia.app.model.FarmFateDetail
import cn.syvinia.app.model.FarmFateLikeResult
import cn.syvinia.app.model.FarmFateList
import cn.syvinia.app.model.FarmInventoryItem
import cn.syvinia.app.model.FarmLeaderboard
import cn.syvinia.app.model.FarmMailDetail
import cn.syvinia.app.model.FarmMailItem
import cn.syvinia.app.model.FarmMailList
import cn.syvinia.app.model.FarmMedal
import cn.syvinia.app.model.FarmRealmLand
import cn.syvinia.app.model.FarmState
import cn.syvinia.app.model.FarmToolItem
import cn.syvinia.app.model.FarmTrialBattle
import cn.syvinia.app.model.FarmTrialDifficulty
import cn.syvinia.app.model.FarmTrialSkill
import cn.syvinia.app.model.FarmTrialState
import java.util.Locale

// Builds the accessible row lists for the farm entry, profile, menu, arena and music screens.
object FarmRowsBuilder {
    /**
     * Holds the same value as the literal id of the result row in arenaBattleRows. Callers can use
     * it to find that row, so the constant and the literal must stay equal.
     */
    const val ARENA_RESULT_ROW_ID = "farm_arena_result"
    /**
     * Holds the same value as the literal result-row id used in trialRows and trialBattleRows.
     */
    const val TRIAL_RESULT_ROW_ID = "farm_trial_result"

    /**
     * Lists the legacyStateRows ids that profileRows keeps. farm_field_tip only exists when
     * state.fieldTip is non-blank, so a profile can have one row fewer.
     */
    private val profileDetailIds = setOf("farm_info_nickname", "farm_info_member_type", "farm_info_progress", "farm_info_currency", "farm_weather", "farm_reputation", "farm_energy", "farm_aroma_value", "farm_field_tip")

    /**
     * The exists flag chooses between continuing and starting a game. Both lists end with the same
     * row that returns to the leisure menu.
     */
    fun entryRows(exists: Boolean): List<AccessibleRow> = if (exists) listOf(
        AccessibleRow("farm_open", "继续物语"),
        AccessibleRow("farm_back_leisure", "返回休闲娱乐")
    ) else listOf(
        AccessibleRow("farm_new_game", "开启物语"),
        AccessibleRow("farm_back_leisure", "返回休闲娱乐")
    )

    /**
     * Order is the summary row, then the operation and exchange result rows, then the main menu.
     * The two result rows appear only when legacyStateRows emitted them, which happens only for
     * non-blank text. unreadMailCount only changes the title of the mail entry.
     */
    fun stateRows(state: FarmState, unreadMailCount: Int = 0): List<AccessibleRow> {
        val visible = setOf("farm_status", "farm_exchange_status")
        return listOf(farmSummaryRow(state)) + legacyStateRows(state).filter { it.id in visible } + buildFarmMainMenuItems(state, unreadMailCount)
    }

    /**
     * The chosen legacy rows are copied with enabled and isHeader both set to true, so they read
     * as static headings rather than actions. The month card, VIP and block status comes last,
     * just before the back row.
     */
    fun profileRows(state: FarmState): List<AccessibleRow> =
        listOf(AccessibleRow("farm_profile_title", "个人信息", isHeader = true)) +
            legacyStateRows(state).filter { it.id in profileDetailIds }.map { it.copy(enabled = true, isHeader = true) } +
            AccessibleRow("farm_info_month_card", monthCardStatusText(state), isHeader = true) +
            AccessibleRow("farm_back_main", "返回系统")

    /**
     * The music parameters are used only for FarmMenu.System. The Arena, Realm, Explore and Trial
     * menus return their own lists before the music rows are built, so those arguments are ignored
     * there.
     */
    fun menuRows(
        state: FarmState,
        menu: FarmMenu,
        backgroundMusicEnabled: Boolean = true,
        backgroundMusicVolumePercent: Int = 10,
        battleMusicEnabled: Boolean = true,
        battleMusicVolumePercent: Int = 20,
        exploreBackgroundEnabled: Boolean = true,
        exploreBackgroundVolumePercent: Int = 15
    ): List<AccessibleRow> {
        if (menu == FarmMenu.Arena) {
            val activeBattle = state.arena.activeBattle
            // The state is compared without regard to case. A null battle, or one in any other
            // state such as a finished one, shows the lobby instead.
            return if (activeBattle != null && activeBattle.state.equals("active", ignoreCase = true)) {
                arenaBattleRows(activeBattle)
            } else {
                arenaLobbyRows(state)
            }
        }
        if (menu == FarmMenu.Realm) return buildFarmRealmItems(state)
        if (menu == FarmMenu.Explore) return buildFarmExploreSetupItems(state)
        // FarmState holds no trial data, so this branch can only show a disabled notice and a back
        // row. Full trial screens come from trialRows, which takes a FarmTrialState.
        if (menu == FarmMenu.Trial) {
            return listOf(
                AccessibleRow("farm_trial_loading", "签运试炼需要重新进入后读取状态。", enabled = false),
                AccessibleRow("farm_back_main", "返回听香物语")
            )
        }
        val systemRows = if (menu == FarmMenu.System) listOf(
            AccessibleRow("farm_profile", "个人信息", "查看昵称、等级、金币、钻石和香境状态")
        ) else emptyList()
        val musicRows = if (menu == FarmMenu.System) {
            backgroundMusicRows(backgroundMusicEnabled, backgroundMusicVolumePercent) +
                battleBackgroundMusicRows(battleMusicEnabled, battleMusicVolumePercent) +
                exploreBackgroundMusicRows(exploreBackgroundEnabled, exploreBackgroundVolumePercent)
        } else emptyList()
        // Reuses the shared legacy list and keeps only the ids that rowBelongsToMenu assigns to
        // this menu, in their legacy order.
        val legacyRows = legacyStateRows(state).filter { rowBelongsToMenu(it.id, menu) }
        // Mail, Fate and Leaderboard reach this point and get no legacy rows, because
        // rowBelongsToMenu returns false for them. For FarmMenu.Mail the result is the single
        // disabled row "farm_menu_empty_Mail", built from the enum name and title.
        val rows = (systemRows + legacyRows + musicRows).ifEmpty {
            listOf(AccessibleRow("farm_menu_empty_${menu.name}", "${menu.title}暂无可操作项目", enabled = false))
        }
        // The back row is appended in every case, including after the empty placeholder, so no
        // menu ends without a way back.
        return rows + AccessibleRow("farm_back_main", "返回听香物语")
    }

    /**
     * The volume is clamped before display, so 130 shows as 100% and -5 as 0%. Both volume rows
     * show the same current value, and only the id tells lowering and raising apart.
     */
    private fun backgroundMusicRows(enabled: Boolean, volumePercent: Int): List<AccessibleRow> {
        val percent = volumePercent.coerceIn(0, 100)
        val state = if (enabled) "已开启" else "已关闭"
        return listOf(
            AccessibleRow("farm_music_toggle", "背景音乐，$state"),
            AccessibleRow("farm_music_volume_down", "背景音乐音量降低，当前$percent%"),
            AccessibleRow("farm_music_volume_up", "背景音乐音量提高，当前$percent%")
        )
    }

    /**
     * The lobby tool falls back in a fixed chain: the saved arena toolId, then the first aroma
     * tool with a non-blank id, then "wind_bell". A blank medal becomes "none". arenaToolRows and
     * arenaMedalRows repeat this chain, so the three screens agree on the current loadout.
     */
    fun arenaLobbyRows(state: FarmState): List<AccessibleRow> {
        val rows = mutableListOf<AccessibleRow>()
        val toolId = state.arena.toolId.ifBlank { state.aromaTools.firstOrNull { it.id.isNotBlank() }?.id ?: "wind_bell" }
        val medalId = state.arena.medalId.ifBlank { "none" }
        // The trial entry is the first row of the lobby, and its id comes from FarmMenu.Trial.
        rows += AccessibleRow(FarmMenu.Trial.rowId, FarmMenu.Trial.title, "每日三次，十回合轻量战斗，固定奖励加随机惊喜")
        rows += AccessibleRow("farm_arena_summary", "擂台：${safe(state.arena.title)}，积分${state.arena.score}，今日剩余${state.arena.remainingChallenges}次", enabled = false)
        rows += AccessibleRow("farm_arena_loadout", "出战配置：当前香具${arenaToolName(state, toolId)}，主勋章${arenaMedalName(state, medalId)}。请选择一件主香具和一枚主勋章，也可以不装备主勋章", enabled = false)
        val activeBattle = state.arena.activeBattle
        // When activeBattle is null, the safe call yields a null String, and equals on a null
        // receiver returns false here. A missing battle therefore takes the else branch.
        if (activeBattle?.state.equals("active", ignoreCase = true)) {
            rows += AccessibleRow("arena_resume_battle", "继续未结束的战斗")
        } else {
            rows += AccessibleRow("farm_arena_choose_tool", "选择出战香具：当前${arenaToolName(state, toolId)}")
            rows += AccessibleRow("farm_arena_choose_medal", "选择主勋章：当前${arenaMedalName(state, medalId)}")
            // Shows at most 6 opponents that have a non-blank id. The effect text is appended with
            // a leading comma only when it is non-empty after trimming. Every challenge row is
            // disabled once remainingChallenges drops to 0 or below.
            state.arena.opponents.filter { it.id.isNotBlank() }.take(6).forEach { opponent ->
                val effect = opponent.effectText.trim().takeIf { it.isNotEmpty() }?.let { "，$it" }.orEmpty()
                rows += AccessibleRow(FarmActionPayloadBuilder.arenaStartBattle(opponent.id), "挑战${safe(opponent.name)}，${safe(opponent.opponentTypeName)}，${safe(opponent.difficulty)}，对手香具${safe(opponent.defenseAromaName)}，战力${opponent.defensePower}$effect", enabled = state.arena.remainingChallenges > 0)
            }
        }
        rows += AccessibleRow("farm_back_main", "返回听香物语")
        return rows
    }

    /**
     * Same shape as backgroundMusicRows: the volume is clamped to 0..100 and shared by both volume
     * rows, while the ids and wording are specific to the exploration ambience.
     */
    private fun exploreBackgroundMusicRows(enabled: Boolean, volumePercent: Int): List<AccessibleRow> {
        val percent = volumePercent.coerceIn(0, 100)
        val state = if (enabled) "已开启" else "已关闭"
        return listOf(
            AccessibleRow("farm_explore_music_toggle", "寻香环境音：$state"),
            AccessibleRow("farm_explore_music_volume_down", "寻香环境音音量降低，当前$percent%"),
            AccessibleRow("farm_explore_music_volume_up", "寻香环境音音量提高，当前$percent%")
        )
    }

    /**
     * Each tool row id is a loadout payload that pairs the tool with the medal currently equipped.
     * Picking a tool therefore keeps the medal unchanged. The current marker is matched without
     * regard to case, and a negative level shows as 0.
     */
    fun arenaToolRows(state: FarmState): List<AccessibleRow> {
        val rows = mutableListOf<AccessibleRow>()
        val currentToolId = state.arena.toolId.ifBlank { state.aromaTools.firstOrNull { it.id.isNotBlank() }?.id ?: "wind_bell" }
        val currentMedalId = state.arena.medalId.ifBlank { "none" }
        rows += AccessibleRow("farm_arena_tool_current", "当前出战香具：${arenaToolName(state, currentToolId)}", enabled = false)
        state.aromaTools.filter { it.id.isNotBlank() }.forEach { tool: FarmAromaTool ->
            val current = if (tool.id.equals(currentToolId, ignoreCase = true)) "，当前已选" else ""
            rows += AccessibleRow(FarmActionPayloadBuilder.arenaSetLoadout(tool.id, currentMedalId), "${safe(tool.name)}，强化${tool.level.coerceAtLeast(0)}级，效果：${arenaToolBattleEffectText(tool)}$current")
        }
        rows += AccessibleRow("farm_back_arena", "返回擂台")
        return rows
    }

    /**
     * Mirrors arenaToolRows. Every medal payload keeps the current tool, and each row's effect
     * text comes from arenaMedalBattleEffectText.
     */
    fun arenaMedalRows(state: FarmState): List<AccessibleRow> {
        val rows = mutableListOf<AccessibleRow>()
        val currentToolId = state.arena.toolId.ifBlank { state.aromaTools.firstOrNull { it.id.isNotBlank() }?.id ?: "wind_bell" }
        val currentMedalId = state.arena.medalId.ifBlank { "none" }
        rows += AccessibleRow("farm_arena_medal_current", "当前主勋章：${arenaMedalName(state, currentMedalId)}", enabled = false)
        // The explicit no-medal option comes first. Passing null to arenaMedalBattleEffectText
        // gives the no-effect text. The option is marked current only when currentMedalId is
        // exactly "none", which includes a blank saved id because blank was mapped to "none".
        rows += AccessibleRow(
            FarmActionPayloadBuilder.arenaSetLoadout(currentToolId, "none"),
            "不携带主勋章，特效：${arenaMedalBattleEffectText(null)}${if (currentMedalId == "none") "，当前已选" else ""}"
        )
        state.medals.filter { it.id.isNotBlank() }.forEach { medal: FarmMedal ->
            val current = if (medal.id.equals(currentMedalId, ignoreCase = true)) "，当前已选" else ""
            rows += AccessibleRow(FarmActionPayloadBuilder.arenaSetLoadout(currentToolId, medal.id), "${safe(medal.name)}，${medal.level.coerceAtLeast(0)}级，特效：${arenaMedalBattleEffectText(medal)}$current")
        }
        rows += AccessibleRow("farm_back_arena", "返回擂台")
        return rows
    }


    // Builds the row lists for arena battles and trial sessions, and the status text for trial battles.
    fun arenaBattleRows(battle: FarmArenaBattle): List<AccessibleRow> {
        val active = battle.state.equals("active", ignoreCase = true)
        // A battle that is not active gets only three rows: the final result with the last status,
        // the full log joined with semicolons, and the back row. Skill buttons are never built for
        // it.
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
        // A skill can be pressed only if both battleId and turnToken are present. Without them
        // every skill row is disabled, even skills the server marks as enabled.
        val readyActions = battle.battleId.isNotBlank() && battle.turnToken.isNotBlank()
        // If two skills share an id, associateBy keeps the last one.
        val skillsById = battle.skills.associateBy { it.id }
        // The screen always shows exactly three skill rows in a fixed order. Any slot the server
        // leaves out is filled with a disabled placeholder that has the generic unavailable
        // reason, so the layout never changes between turns.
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
        // Blank parts are dropped before joining. An enabled skill_one named X with an empty
        // description reads "技能1：X". A disabled one with no reason from the server gets the
        // default unavailable text appended after a comma.
        skills.forEach { skill ->
            val enabled = readyActions && skill.enabled
            val reason = if (enabled) "" else skill.unavailableReason.ifBlank { "当前不可用" }
            rows += AccessibleRow(
                id = FarmActionPayloadBuilder.arenaUseSkill(
                    battleId = battle.battleId,
                    skillId = skill.id,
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
        // Leaving the battle uses a plain id. Forfeiting uses a payload that carries battleId, and
        // it is disabled when that id is blank.
        rows += AccessibleRow(id = "farm_arena_leave", text = "暂离战斗")
        rows += AccessibleRow(
            id = FarmActionPayloadBuilder.arenaForfeitBattle(battle.battleId),
            text = "认输",
            enabled = battle.battleId.isNotBlank()
        )
        rows += AccessibleRow(id = "farm_back_main", text = "返回擂台菜单")
        return rows.toList()
    }

    fun trialRows(trial: FarmTrialState): List<AccessibleRow> {
        // States are lowercased with Locale.ROOT and must be one of active, win, loss, draw or
        // forfeit. A battle in any other state, or no battle at all, falls through to the
        // difficulty lobby.
        val battle = trial.activeBattle?.takeIf {
            it.state.lowercase(Locale.ROOT) in setOf("active", "win", "loss", "draw", "forfeit")
        }
        if (battle != null) {
            return trialBattleRows(battle)
        }
        // When the server sends no difficulties, three built-in ones are used: peer, high and
        // ultimate.
        val difficulties = trial.difficulties.ifEmpty {
            listOf(
                FarmTrialDifficulty("peer", "对等", "双方基础一致，适合练手。"),
                FarmTrialDifficulty("high", "高级", "对手有额外被动，更看运气。"),
                FarmTrialDifficulty("ultimate", "终极", "对手被动更频繁，需要技能搭配。")
            )
        }
        val rows = mutableListOf<AccessibleRow>()
        // The counts are clamped only for display, so a todayLimit of 0 shows as "0/1". The
        // enabled checks further down still use the raw trial.remainingCount.
        val todayCount = trial.todayCount.coerceAtLeast(0)
        val todayLimit = trial.todayLimit.coerceAtLeast(1)
        val remainingCount = trial.remainingCount.coerceAtLeast(0)
        // copyText trims the rule text. If nothing is left, the built-in reward description is
        // used.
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
        // The last result and the last reward are joined with a comma, and a blank one is skipped.
        // The row is added only when at least one of them has text.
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
        // Difficulties with a blank id are skipped. The selected one is matched against
        // selectedDifficulty without regard to case. A blank description falls back to
        // trialDifficultyText for that id.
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
        // Added along with the disabled start rows, so a player with no tries left hears why none
        // of them work.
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

    /**
     * Has the same structure as arenaBattleRows. The differences are the named placeholder skills,
     * the strong skill's reason that it unlocks from round 3, an optional reward suffix on the
     * finished result, and back rows that return to the trial lobby instead of the arena.
     */
    fun trialBattleRows(battle: FarmTrialBattle): List<AccessibleRow> {
        val active = battle.state.equals("active", ignoreCase = true)
        if (!active) {
            // The reward is trimmed and, only when non-blank, appended after a comma.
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
        // As in the arena, both battleId and turnToken must be non-blank before any trial skill
        // can be enabled.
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
                    skillId = skill.id,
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
        // Leaving keeps the battle on the server. trialRows will open it again while its state is
        // still active.
        rows += AccessibleRow(id = "farm_trial_leave", text = "暂离试炼")
        rows += AccessibleRow(
            id = FarmActionPayloadBuilder.trialForfeitBattle(battle.battleId),
            text = "认输",
            enabled = battle.battleId.isNotBlank()
        )
        rows += AccessibleRow(id = "farm_back_trial", text = "返回签运试炼")
        return rows.toList()
    }

    /**
     * Builds five comma-joined parts ending in a full stop. Rounds are clamped to at least 1, so
     * roundNo 0 and maxRounds 0 read "第1/1回合". A negative HP shows as 0, and a max HP of 0 shows
     * as 1.
     */
    private fun trialBattleStatusText(battle: FarmTrialBattle): String {
        val parts = mutableListOf<String>()
        parts += "难度${safe(battle.difficultyName).ifBlank { safe(battle.difficulty) }}"
        parts += "第${battle.roundNo.coerceAtLeast(1)}/${battle.maxRounds.coerceAtLeast(1)}回合"
        parts += "签运${safe(battle.signatureName)}"
        parts += "我方生命${battle.playerHp.coerceAtLeast(0)}/${battle.playerMaxHp.coerceAtLeast(1)}，护盾${battle.playerShield.coerceAtLeast(0)}"
        parts += "对手${battle.opponentName.ifBlank { "试炼对手" }}生命${battle.opponentHp.coerceAtLeast(0)}/${battle.opponentMaxHp.coerceAtLeast(1)}，护盾${battle.opponentShield.coerceAtLeast(0)}"
        // The signature text follows the closing full stop directly.
        val status = parts.joinToString("，") + "。"
        return if (battle.signatureText.isNotBlank()) status + copyText(battle.signatureText) else status
    }

    /**
     * Builds the lists of accessible rows for the farm screens.
     */
    private fun trialDifficultyText(id: String): String = when (id.trim().lowercase()) {
        "high" -> "高级，纯运气局，对手有额外被动。"
        "ultimate" -> "终极，策略局，对手被动更频繁。"
        else -> "对等，练手局，双方基础一致。"
    }

    /**
     * Segments are separated by semicolons. The opponent type and the round event are added only
     * when non-blank. The event text is appended as given, with no full stop added.
     */
    private fun arenaBattleStatusText(battle: FarmArenaBattle): String {
        return buildString {
            append("第${battle.roundNo.coerceAtLeast(1)}回合，共${battle.maxRounds.coerceAtLeast(1)}回合；")
            append("我方生命${battle.playerHp.coerceAtLeast(0)}/${battle.playerMaxHp.coerceAtLeast(1)}，护盾${battle.playerShield.coerceAtLeast(0)}，${battle.playerStatusText.ifBlank { "状态正常" }}；")
            append("对手${battle.opponentName.ifBlank { "擂台对手" }}生命${battle.opponentHp.coerceAtLeast(0)}/${battle.opponentMaxHp.coerceAtLeast(1)}，护盾${battle.opponentShield.coerceAtLeast(0)}，${battle.opponentStatusText.ifBlank { "状态正常" }}。")
            if (battle.opponentTypeName.isNotBlank()) append("对手类型：${battle.opponentTypeName}。")
            if (battle.eventText.isNotBlank()) append("本回合事件：${battle.eventText}")
        }
    }

    fun aromaToolRows(state: FarmState, toolId: String): List<AccessibleRow> {
        // Only the argument is trimmed; the stored tool ids are compared exactly. An unknown id
        // gives a disabled notice and a row back to the spirit menu.
        val tool = state.aromaTools.firstOrNull { it.id == toolId.trim() }
        if (tool == null) return listOf(AccessibleRow(rowId = "farm_aroma_tool_missing", title = "没有找到这个香具，请返回后刷新庄园。", enabled = false), AccessibleRow(rowId = "farm_back_spirit", title = "返回香灵"))
        // Only tool items with ids "3", "4" and "5" count as strengthening stones here. They are
        // listed in the order they appear in state.toolItems, and an item the player has never
        // owned is not listed at all.
        val stoneIds = setOf("3", "4", "5")
        val stones = state.toolItems.filter { it.id in stoneIds }
        return buildList {
            add(AccessibleRow(rowId = "farm_aroma_tool_current:${tool.id}", title = "香具：${safe(tool.name)}，当前${tool.level}级，目标${tool.targetLevel}级，祝福${tool.bless}/${tool.blessMax.coerceAtLeast(1)}，安全线${tool.safeLine}级，${safe(tool.effectText)}", enabled = false))
            stones.forEach { stone ->
                add(AccessibleRow(rowId = FarmActionPayloadBuilder.strengthenAromaTool(tool.id, stone.id), title = "使用${safe(stone.name)}强化${safe(tool.name)}，现有${stone.count}个，本次强化成功率${strengthenRateText(tool, stone)}，${strengthenFailureText(tool, stone)}，按确认键强化", enabled = stone.count > 0 && tool.level < tool.maxLevel))
            }
            add(AccessibleRow(rowId = "farm_back_spirit", title = "返回香灵"))
        }
    }

    /**
     * Always returns the same 11 entries in a fixed order. Only the mail title changes, through
     * mailTitle(unreadMailCount).
     */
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
        // These status rows are built with readOnly = true. The time left goes through
        // formatSeconds.
        add(AccessibleRow(rowId = "farm_realm_time", title = "时辰：${safe(slot.name)}，地图${safe(slot.mapName)}，剩余${formatSeconds(slot.remainingSeconds)}", readOnly = true))
        add(AccessibleRow(rowId = "farm_realm_bonus", title = "时辰加成：${safe(slot.bonusText)}；风险：${safe(slot.riskText)}", readOnly = true))
        add(AccessibleRow(rowId = "farm_realm_weather", title = "天气：${safe(weather.name)}；加成：${safe(weather.bonusText)}；风险：${safe(weather.riskText)}", readOnly = true))
        add(AccessibleRow(rowId = "farm_realm_energy", title = "香境精力：${realm.energy.current}/${realm.energy.max.coerceAtLeast(1)}；${safe(realm.energy.statusText)}", readOnly = true))
        add(AccessibleRow(rowId = "farm_realm_weekly", title = "本周四时印记：清晨${markText(weekly.marks.dawn)}，午后${markText(weekly.marks.afternoon)}，黄昏${markText(weekly.marks.dusk)}，夜间${markText(weekly.marks.night)}", readOnly = true))
        // The blend action appears only when it is available and not yet used this week. Otherwise
        // a disabled status row says either that it is done or that the four marks are not all
        // collected, with the used check taking priority.
        if (weekly.blendAvailable && !weekly.blendUsed) add(AccessibleRow(rowId = "farm_realm_blend", title = "四时合香：确认后结算本周合香奖励")) else add(AccessibleRow(rowId = "farm_realm_blend_status", title = if (weekly.blendUsed) "四时合香：本周已完成" else "四时合香：尚未集齐四种印记", enabled = false, readOnly = true))
        // Without realm lands, fall back to the plain farm lands.
        val lands = realm.lands.ifEmpty { state.lands.map { land -> FarmRealmLand(index = land.index, level = land.landLevel, cropName = land.cropName, status = land.status, statusText = land.statusText, remainingSeconds = land.remainingSeconds, canHarvest = land.status.equals("ready", ignoreCase = true) || land.status.equals("mature", ignoreCase = true)) } }.filter { it.index > 0 }
        lands.forEach { land ->
            val statusText = land.statusText.ifBlank { land.status }
            val base = "第${land.index}块香境土地，${safe(statusText)}"
            add(AccessibleRow(rowId = "farm_realm_land_${land.index}", title = "$base，等级${land.level}", readOnly = true))
            // At most one action row per land, in priority order: plant, then harvest, then water.
            // Watering is offered only for status growing, "1" or "3". Any other land gets just
            // its read-only status row.
            when {
                land.canPlant -> add(AccessibleRow(rowId = "farm_realm_plant:${land.index}", title = "$base，播种"))
                land.canHarvest -> add(AccessibleRow(rowId = "farm_realm_harvest:${land.index}", title = "$base，直接采收"))
                land.status.equals("growing", ignoreCase = true) || land.status.equals("1", ignoreCase = true) || land.status.equals("3", ignoreCase = true) -> add(AccessibleRow(rowId = "farm_realm_water:${land.index}", title = "$base，浇水。${safe(land.conditionText)}"))
            }
            // Each infusion mode with a non-blank id becomes a row. A disabled mode keeps its row
            // and appends the reason, so the player can see why it cannot start.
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

    /**
     * Builds a short setup screen from FarmState alone. The resume row appears only when a run is
     * active. The start row's fixed id carries no selection fields, while the envelope overload
     * builds its start id with FarmActionPayloadBuilder.
     */
    fun buildFarmExploreSetupItems(state: FarmState): List<AccessibleRow> = buildList {
        val summary = state.explorationSummary
        add(AccessibleRow(rowId = "farm_explore_summary", title = "当前时辰${safe(summary.timeSlotId)}，地图${safe(summary.mapName)}，免费次数${if (summary.freeAvailable) "可用" else "已用"}，探索令${summary.tokenCount}", readOnly = true))
        add(AccessibleRow(rowId = "farm_explore_atlas", title = "香图：已发现${summary.atlasDiscovered}/${summary.atlasTotal}，历史记录${summary.historyCount}次", readOnly = true))
        summary.activeRun?.let { run ->
            add(AccessibleRow(rowId = "farm_explore_resume:${run.runId}", title = "继续寻香：${safe(run.routeThemeName)}，剩余${formatSeconds(run.remainingSeconds)}"))
        }
        add(AccessibleRow(rowId = "farm_explore_start_run::::", title = "开始新的寻香"))
        add(AccessibleRow(rowId = "farm_back_main", title = "返回听香物语"))
    }

    /**
     * 按服务端给出的可选项校正寻香设置：无效的倾向、主香方、香具退回到第一个可用项（没有则为空字符串），
     * 随行香方只保留可用且不重复的前两种，主题只保留已点亮的，寻香令仅在有余量且本时辰可用时保留。
     */
    fun normalizeFarmExploreSelection(
        envelope: FarmExploreEnvelope,
        current: FarmExploreSelection,
    ): FarmExploreSelection {
        val setup = envelope.exploration
        val options = setup.loadoutOptions
        // The tendency only has to exist among the options, because tendencies have no enabled
        // flag. Main aromas and tools must also be enabled, and aromas must have a positive count.
        // With no valid options at all, the id becomes an empty string.
        val tendencyId = current.tendencyId.takeIf { id -> setup.tendencyOptions.any { it.id == id } }
            ?: setup.tendencyOptions.firstOrNull()?.id
            ?: ""
        val mainAromaId = current.mainAromaId.takeIf {
            options.mainAromas.any { option -> option.id == it && option.enabled && option.count > 0 }
        } ?: options.mainAromas.firstOrNull { it.enabled && it.count > 0 }?.id ?: ""
        val toolId = current.toolId.takeIf {
            options.tools.any { option -> option.id == it && option.enabled }
        } ?: options.tools.firstOrNull { it.enabled }?.id ?: ""
        val availableSupportIds = options.supportAromas
            .filter { it.enabled && it.count > 0 }
            .map { it.id }
            .toSet()
        // Filtering happens before distinct and take, so an unavailable id never uses up one of
        // the two slots. For example, [a, b, a, c] with all four available becomes [a, b, c] and
        // then [a, b].
        val supportAromaIds = current.supportAromaIds
            .filter { it in availableSupportIds }
            .distinct()
            .take(2)
        // No default theme is picked. An unknown or unlit theme becomes an empty string, which
        // farmExploreStartState rejects only when a token is used.
        val routeThemeId = current.routeThemeId.takeIf { id ->
            setup.selectableThemes.any { it.id == id && it.selectable }
        }.orEmpty()
        // The token flag survives only if the player asked for it, holds at least one token and
        // the current time slot still allows an extra run. Otherwise normalization silently
        // switches the selection back to the free run.
        val useToken = current.useToken &&
            setup.summary.tokenCount > 0 &&
            setup.summary.tokenExtraAvailable
        return FarmExploreSelection(
            tendencyId = tendencyId,
            mainAromaId = mainAromaId,
            supportAromaIds = supportAromaIds,
            toolId = toolId,
            routeThemeId = routeThemeId,
            useToken = useToken,
        )
    }

    /**
     * 返回开始寻香按钮是否可用，以及不可用时展示给用户的原因。
     */
    private fun farmExploreStartState(
        envelope: FarmExploreEnvelope,
        selection: FarmExploreSelection,
    ): Pair<Boolean, String> {
        // Checks run in a fixed order, and the first one that fails supplies the reason. An active
        // run blocks the start before any selection is looked at. With a valid loadout, no token
        // chosen and the free run already used, the result is false with the message to use a
        // token.
        val setup = envelope.exploration
        val summary = setup.summary
        val options = setup.loadoutOptions
        if (setup.currentRun != null || summary.activeRun != null) return false to "当前已有进行中的寻香，请先继续或归返。"
        if (setup.tendencyOptions.none { it.id == selection.tendencyId }) return false to "请选择寻香倾向。"
        if (options.mainAromas.none { it.id == selection.mainAromaId && it.enabled && it.count > 0 }) {
            return false to "请先选择库存中存在的一种主香方。"
        }
        if (options.tools.none { it.id == selection.toolId && it.enabled }) return false to "请选择有效香具。"
        // A token run needs enough tokens, an unused extra slot and a lit theme. A free run needs
        // only freeAvailable.
        if (selection.useToken) {
            if (summary.tokenCount < 1) return false to "寻香令不足。"
            if (!summary.tokenExtraAvailable) return false to "当前时辰已经使用过一次寻香令。"
            if (setup.selectableThemes.none { it.id == selection.routeThemeId && it.selectable }) {
                return false to "使用寻香令时请选择已点亮的主题。"
            }
        } else if (!summary.freeAvailable) {
            return false to "当前时辰免费次数已使用，请选择使用寻香令。"
        }
        return true to ""
    }

    /**
     * 生成寻香设置页的条目：概况、次数方式、倾向、主题、主香方、随行香方、香具、随行香灵、开始寻香和返回。
     * 传入的选择会先经过校正。
     */
    fun buildFarmExploreSetupItems(
        envelope: FarmExploreEnvelope,
        current: FarmExploreSelection = FarmExploreSelection(),
    ): List<AccessibleRow> {
        val menu = mutableListOf<AccessibleRow>()
        val setup = envelope.exploration
        val summary = setup.summary
        // The rows and the start button use the same normalized selection, so the current markers
        // always match what the start payload will send.
        val selection = normalizeFarmExploreSelection(envelope, current)
        val startState = farmExploreStartState(envelope, selection)

        menu.add(
            AccessibleRow(
                id = "farm_explore_summary",
                title = "当前地图${safe(summary.mapName)}，免费次数${if (summary.freeAvailable) "可用" else "已用"}，寻香令${summary.tokenCount}，香图${summary.atlasDiscovered}/${summary.atlasTotal}",
                isHeader = true,
            ),
        )
        // disabledReason holds a descriptive hint even when the row is enabled. Free and token
        // runs are shown as a pair where exactly one is marked current, depending on
        // selection.useToken.
        menu.add(
            AccessibleRow(
                id = "farm_explore_use_free",
                title = "次数方式：免费寻香，${if (selection.useToken) "未选择" else "当前已选"}",
                disabledReason = if (summary.freeAvailable) "随机进入当前地图主题" else "当前时辰免费次数已使用",
                enabled = summary.freeAvailable,
            ),
        )
        // The reason is chosen in order: no tokens, then extra run already used, then the cost
        // description when the row is usable.
        menu.add(
            AccessibleRow(
                id = "farm_explore_use_token",
                title = "次数方式：使用寻香令，${if (selection.useToken) "当前已选" else "未选择"}",
                disabledReason = if (summary.tokenCount < 1) "寻香令不足" else if (!summary.tokenExtraAvailable) "当前时辰额外次数已使用" else "消耗1枚，可定向已点亮主题",
                enabled = summary.tokenCount > 0 && summary.tokenExtraAvailable,
            ),
        )

        setup.tendencyOptions.forEach { option ->
            val selected = if (selection.tendencyId == option.id) "，当前已选" else "，未选择"
            menu.add(
                AccessibleRow(
                    id = "farm_explore_tendency:${option.id}",
                    title = "倾向：${safe(option.name)}。${safe(option.description)}$selected",
                ),
            )
        }
        // Themes can be chosen only for token runs. With a free run every theme row is disabled
        // and explains that the server picks the theme.
        setup.selectableThemes.forEach { option ->
            val selected = if (selection.routeThemeId == option.id) "，当前已选" else "，未选择"
            menu.add(
                AccessibleRow(
                    id = "farm_explore_theme:${option.id}",
                    title = "主题：${safe(option.name)}，地图${safe(option.mapId)}$selected",
                    disabledReason = when {
                        !selection.useToken -> "免费寻香由服务器随机主题"
                        else -> option.disabledReason
                    },
                    enabled = selection.useToken && option.selectable,
                ),
            )
        }
        setup.loadoutOptions.mainAromas.forEach { option ->
            val selected = if (selection.mainAromaId == option.id) "，当前已选" else "，未选择"
            menu.add(
                AccessibleRow(
                    id = "farm_explore_main_aroma:${option.id}",
                    title = "主香方：${safe(option.name)}，现有${option.count}，${safe(option.effectText)}$selected",
                    disabledReason = option.disabledReason,
                    enabled = option.enabled && option.count > 0,
                ),
            )
        }
        // Once two supports are selected, each unselected support is disabled with the "最多选择两种"
        // reason. Selected ones stay enabled so they can be cleared. Enabled rows carry a note
        // that the change stays local and sends no request.
        setup.loadoutOptions.supportAromas.forEach { option ->
            val selected = option.id in selection.supportAromaIds
            val canSelect = option.enabled && option.count > 0 && (selected || selection.supportAromaIds.size < 2)
            menu.add(
                AccessibleRow(
                    id = "farm_explore_support_aroma:${option.id}",
                    title = "随行香方：${safe(option.name)}，${if (selected) "当前已选" else "未选择"}，现有${option.count}，${safe(option.effectText)}",
                    disabledReason = if (!canSelect && !selected) "最多选择两种" else "只更新本地配置，不发送请求",
                    enabled = canSelect,
                ),
            )
        }
        setup.loadoutOptions.tools.forEach { option ->
            val selected = if (selection.toolId == option.id) "，当前已选" else "，未选择"
            menu.add(
                AccessibleRow(
                    id = "farm_explore_tool:${option.id}",
                    title = "香具：${safe(option.name)}，${safe(option.abilityText)}$selected",
                    disabledReason = option.disabledReason,
                    enabled = option.enabled,
                ),
            )
        }
        setup.loadoutOptions.contractedSpirit?.let { spirit ->
            menu.add(
                AccessibleRow(
                    id = "farm_explore_spirit",
                    title = "随行香灵：${safe(spirit.name)}，${safe(spirit.effectText)}",
                    isHeader = true,
                ),
            )
        }
        // The start payload is built even when the button is disabled. startState supplies both
        // the enabled flag and the reason.
        menu.add(
            AccessibleRow(
                id = FarmActionPayloadBuilder.exploreStartRun(
                    tendencyId = selection.tendencyId,
                    themeId = selection.routeThemeId,
                    mainAromaId = selection.mainAromaId,
                    supportAromaIds = selection.supportAromaIds,
                    toolId = selection.toolId,
                    useToken = selection.useToken,
                ),
                title = "开始寻香",
                disabledReason = startState.second,
                enabled = startState.first,
            ),
        )
        menu.add(AccessibleRow("farm_back_main", "返回听香物语"))
        return menu
    }

    // Excerpt of the FarmRowsBuilder object. This part turns a farm exploration run into the
    // list of accessible rows shown to the player, and holds small text helpers for loot, risk and time.
    // Used here, declared in other parts:
    //   private fun farmBattleSkillLabel(skillId: String): String
    //   private fun safe(value: String): String
    fun buildFarmExploreRunItems(run: FarmExploreRun): List<AccessibleRow> {
        val rows = mutableListOf<AccessibleRow>()
        val node = run.node
        // The node rows are static and fall back to fixed text when the server leaves them blank.
        // The status falls back to action points and HP taken from the run itself.
        rows += AccessibleRow("farm_explore_node_title", node.title.ifBlank { "当前寻香节点" }, staticRow = true)
        rows += AccessibleRow("farm_explore_status", node.statusSummary.ifBlank { "行力${run.actionPoints}/${run.actionPointsMax}，生命${run.hp}/${run.hpMax}" }, staticRow = true)
        rows += AccessibleRow("farm_explore_scene_summary", node.sceneSummary.ifBlank { "请根据当前线索选择下一步。" }, staticRow = true)
        rows += AccessibleRow("farm_explore_scene_detail", node.sceneDetail.ifBlank { "暂无详细场景。" }, staticRow = true)
        rows += AccessibleRow("farm_explore_clues", "线索：${node.clues.joinToString("；").ifBlank { "暂无" }}", staticRow = true)
        // Each choice id carries runId, stepNo, nodeToken and the choice id. A row built for an
        // earlier step therefore still holds that step's number and token.
        node.choices.forEach { choice ->
            rows += AccessibleRow(
                id = "farm_explore_choice:${run.runId}:${run.stepNo}:${run.nodeToken}:${choice.id}",
                text = "${safe(choice.label)}，风险：${riskText(choice.riskLevel)}。${safe(choice.description)}" +
                    choice.disabledReason.trim().takeIf { it.isNotBlank() }?.let { "；不可用原因：$it" }.orEmpty(),
                enabled = choice.enabled,
            )
        }
        // Actions are allowed only when the run state is battle, the battle state is active and a
        // turn token exists. Skills, defend and retreat all share this one flag.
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
            // Reward options are listed whenever the battle has them, but they are enabled only
            // while the run state is reward.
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
        // Usage is read from run.temporaryEffects as marker strings: "support_used_<aromaId>" for
        // each support and "tool_ability_used" for the tool ability. Once a marker is present, the
        // matching row stays visible but is disabled.
        val usedSupports = run.temporaryEffects.toSet()
        run.loadout.supportAromaIds.filter { it.isNotBlank() }.distinct().forEach { aromaId ->
            val used = usedSupports.contains("support_used_$aromaId")
            rows += AccessibleRow(
                FarmActionPayloadBuilder.exploreSupportAroma(run.runId, run.stepNo, run.nodeToken, aromaId),
                "使用随行香方：香方$aromaId，恢复25点生命",
                if (used) "本次寻香已经使用" else "会消耗库存1份，需要确认",
                !used,
            )
        }
        // The tool ability row exists only when a tool is part of the loadout. Its name falls back
        // to the raw tool id.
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
        // The count uses the raw size of protectedLoot, while the slot total is clamped to at
        // least 0.
        rows += AccessibleRow(
            "farm_explore_protected_summary",
            "护匣：${run.protectedLoot.size}/${run.protectedSlots.coerceAtLeast(0)}，${run.protectedLoot.joinToString("、") { farmExploreLootName(it) }.ifBlank { "暂无已保护物品" }}",
            staticRow = true,
        )
        // Loot is classified as already protected, then rare with a free slot (protect), then rare
        // with all slots full, then common. A loot id counts as rare if it contains "rare" in any
        // case. With protectedSlots = 2 and two rare items already stored, a new rare_material_3
        // produces two replace rows, one for each stored item.
        run.loot.filter { it.isNotBlank() }.distinct().forEach { item ->
            val name = farmExploreLootName(item)
            when {
                item in protected -> rows += AccessibleRow("farm_explore_loot:$item", "战利品：$name", "已在护匣中", staticRow = true)
                item.contains("rare", ignoreCase = true) && run.protectedLoot.size < run.protectedSlots -> rows += AccessibleRow(
                    FarmActionPayloadBuilder.exploreProtectLoot(run.runId, run.stepNo, run.nodeToken, item),
                    "保护稀有战利品：$name",
                    "放入护匣，需要确认",
                )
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
        // The node's recent result takes priority over the run's. If both are blank, the fallback
        // text is used.
        rows += AccessibleRow(
            "farm_explore_recent_result",
            "最近结果：${node.recentResult.ifBlank { run.recentResult.ifBlank { "暂无" } }}",
            staticRow = true,
        )
        // The return row is always the last one and is built from the current step and token, so
        // it is offered in every run state.
        rows += AccessibleRow(
            FarmActionPayloadBuilder.exploreReturnHome(run.runId, run.stepNo, run.nodeToken),
            "主动归返",
            "结束本次寻香，需要确认",
        )
        return rows
    }

    /**
     * The prefix checks ignore case, and their order matters. "rare_material_7" becomes 稀有香材7,
     * using the part after the last underscore. For boss_rare_ ids, drop removes exactly the
     * prefix length, so a prefix in a different case is still cut correctly. Unknown ids are shown
     * trimmed as they are.
     */
    private fun farmExploreLootName(value: String): String {
        val trimmed = value.trim()
        return when {
            trimmed.startsWith("rare_material_", ignoreCase = true) -> "稀有香材${trimmed.substringAfterLast('_')}"
            trimmed.startsWith("common_material_", ignoreCase = true) -> "普通香材${trimmed.substringAfterLast('_')}"
            trimmed.startsWith("boss_rare_", ignoreCase = true) -> "守关稀有战利品：${trimmed.drop("boss_rare_".length)}"
            trimmed.equals("rare_battle_reward", ignoreCase = true) -> "战斗稀有香材"
            trimmed.startsWith("common_battle_", ignoreCase = true) -> "战斗普通香材${trimmed.substringAfterLast('_')}"
            else -> trimmed.ifBlank { "未命名物品" }
        }
    }

    /**
     * Negative input shows as 0分0秒. There is no hour unit, so 125 gives 2分5秒 and 3700 gives
     * 61分40秒.
     */
    private fun formatSeconds(seconds: Int): String {
        val safe = seconds.coerceAtLeast(0)
        return "${safe / 60}分${safe % 60}秒"
    }

    private fun markText(marked: Boolean): String = if (marked) "已点亮" else "未点亮"

    /**
     * The level is trimmed and lowercased. Anything other than safe, normal or dangerous reads as
     * unknown.
     */
    private fun riskText(level: String): String = when (level.trim().lowercase()) {
        "safe" -> "稳妥"
        "normal" -> "普通"
        "dangerous" -> "危险"
        else -> "未知"
    }

    /**
     * An alternative main menu layout. It uses the lowercase FarmMenu members field, spiritField,
     * order and visitor, fixed ids for mail, fate and leaderboard, and a land count clamped to at
     * least 0.
     */
    private fun mainMenuRows(state: FarmState, unreadMailCount: Int): List<AccessibleRow> = listOf(
        AccessibleRow("farm_mail", mailTitle(unreadMailCount), "查看庄园公告和领取邮件附件"),
        AccessibleRow("farm_fate", "结缘", "发布和查看结缘信息，审核通过后奖励10钻石"),
        AccessibleRow(FarmMenu.field.rowId, FarmMenu.field.title, "香田${state.landCount.coerceAtLeast(0)}块，种植、收获、切换收获方式"),
        AccessibleRow(FarmMenu.spiritField.rowId, FarmMenu.spiritField.title, "培育、播种、采收、灵田等级"),
        AccessibleRow(FarmMenu.Spirit.rowId, FarmMenu.Spirit.title, "香灵结契和陪伴奖励"),
        AccessibleRow(FarmMenu.Arena.rowId, FarmMenu.Arena.title, "挑战、守擂、战报、奖励"),
        AccessibleRow(FarmMenu.Storage.rowId, FarmMenu.Storage.title, "背包、加工坊、香方、图鉴"),
        AccessibleRow(FarmMenu.order.rowId, FarmMenu.order.title, "今日委托、每日目标、来客委托、故事香帖、好运互助"),
        AccessibleRow(FarmMenu.Drift.rowId, FarmMenu.Drift.title, "打捞、藏宝、投放"),
        AccessibleRow(FarmMenu.visitor.rowId, FarmMenu.visitor.title, "来客接待、来客委托"),
        AccessibleRow(FarmMenu.Shop.rowId, FarmMenu.Shop.title, "购买种子"),
        AccessibleRow("farm_leaderboard", "排行", "查看评分、缘分、金币和钻石榜前十名"),
        AccessibleRow(FarmMenu.System.rowId, FarmMenu.System.title, "个人信息、刷新、礼包码、钻石兑换"),
    )

    /**
     * A count of 0 or less gives the plain title with no number.
     */
    private fun mailTitle(unreadMailCount: Int): String {
        return if (unreadMailCount > 0) "信箱，${unreadMailCount}封未读信" else "信箱"
    }

    private fun farmSummaryRow(state: FarmState): AccessibleRow {
        // A blank nickname falls back to the username
        val displayName = (state.member?.nickname ?: "").ifBlank { state.member?.username ?: "" }
        // Every number is clamped for display. Level and exp max have a minimum of 1, everything
        // else a minimum of 0. The gold field is shown as diamonds. Of the rows built in this
        // object, only this one sets speakInterruptsFocus.
        return AccessibleRow(
            id = "farm_summary",
            title = "概览：昵称${safe(displayName)}，等级${state.level.coerceAtLeast(1)}，经验${state.exp.coerceAtLeast(0)}/${state.expMax.coerceAtLeast(1)}，金币${state.coins.coerceAtLeast(0)}，钻石${state.gold.coerceAtLeast(0)}，精力${energyText(state)}，评分${state.score.coerceAtLeast(0)}",
            speakInterruptsFocus = true,
        )
    }

    private fun rowBelongsToMenu(id: String, menu: FarmMenu): Boolean {
        // The when has no else branch. Adding a FarmMenu constant therefore does not compile until
        // it gets a branch here.
        return when (menu) {
            // The farm_harvest_ prefix already covers farm_harvest_all, farm_harvest_mode and
            // every per-land harvest id. The exact matches listed next to it do not widen the set.
            FarmMenu.field -> id == "farm_harvest_all" ||
                id == "farm_harvest_mode" ||
                id.startsWith("set_harvest_mode:") ||
                id.startsWith("farm_plant_all_") ||
                id.startsWith("start_fragrance_listen:") ||
                id.startsWith("farm_harvest_") ||
                id.startsWith("farm_speed_land_") ||
                id.startsWith("farm_upgrade_land_")
            FarmMenu.spiritField -> id == "farm_spirit_field" ||
                id.startsWith("cultivate_spirit_field:") ||
                id.startsWith("farm_spirit_plot_") ||
                id.startsWith("plant_spirit_plot:") ||
                id.startsWith("harvest_spirit_plot:")
            // The farm_aroma_tool_ and farm_medal_ prefixes already match the intro, detail,
            // status and empty rows. Upgrade, restore, shop, sell and craft rows are matched by
            // their own prefixes.
            FarmMenu.Spirit -> id == "farm_spirit_contract" ||
                id == "farm_aroma_tool_intro" ||
                id.startsWith("farm_aroma_tool_") ||
                id.startsWith("strengthen_aroma_tool:") ||
                id == "farm_medal_intro" ||
                id == "farm_medal_empty" ||
                id.startsWith("farm_medal_") ||
                id.startsWith("upgrade_medal:") ||
                id == "restore_aroma_tool" ||
                id.startsWith("buy_tool_item:") ||
                id.startsWith("sell_tool_item:") ||
                id.startsWith("craft_tool_item:") ||
                id == "bind_spirit_contract" ||
                id == "claim_spirit_companion_reward"
            // Arena rows come from legacyStateRows. menuRows, however, never reaches this branch,
            // because FarmMenu.Arena returns the lobby or battle rows first.
            FarmMenu.Arena -> id == "farm_arena_summary" ||
                id.startsWith("set_arena_defense:") ||
                id.startsWith("challenge_arena_opponent:") ||
                id == "claim_arena_streak_reward" ||
                id == "claim_arena_bounty"
            // Any id starting with trial_ or farm_trial_ belongs here. menuRows returns its own
            // placeholder for this menu before filtering.
            FarmMenu.Trial -> id.startsWith("trial_") || id.startsWith("farm_trial_")
            FarmMenu.Storage -> id == "farm_sell_all" ||
                id.startsWith("farm_seed_inventory") ||
                id.startsWith("farm_crop_inventory") ||
                id.startsWith("farm_processed_inventory") ||
                id.startsWith("farm_aroma_inventory") ||
                id == "farm_aroma_effects" ||
                id == "farm_workshop_empty" ||
                id.startsWith("farm_collect_workshop_") ||
                id.startsWith("farm_start_workshop_") ||
                id.startsWith("craft_aroma:") ||
                id.startsWith("craft_lucky_aroma:") ||
                id.startsWith("use_aroma:") ||
                id.startsWith("claim_collection_bonus:") ||
                id.startsWith("farm_collection_") ||
                id.startsWith("farm_claim_collection_") ||
                // FarmMenu.order and FarmMenu.visitor are Storage, so their rows are listed here:
                // orders, daily goals, tasks and visitors. Drift ids are repeated, so those rows
                // pass for both Storage and their own menu.
                id.startsWith("farm_complete_order_") ||
                id.startsWith("complete_story_order:") ||
                id == "farm_refresh_orders" ||
                id == "farm_visitor_orders_empty" ||
                id.startsWith("farm_submit_visitor_order_") ||
                id == "farm_drift_summary" ||
                id == "check_drift_bottles" ||
                id == "pick_order_bottle" ||
                id == "help_order_bottle" ||
                id == "release_order_bottle" ||
                id == "open_treasure_bottle" ||
                id.startsWith("throw_order_bottle:") ||
                id.startsWith("farm_daily_tingxiang_") ||
                id == "draw_lucky_slip" ||
                id.startsWith("farm_claim_task_") ||
                id == "farm_claim_daily_three" ||
                id == "farm_collection_title_path" ||
                id.startsWith("submit_visitor:") ||
                id == "refresh_visitors"
            FarmMenu.Drift -> id == "farm_drift_summary" ||
                id == "check_drift_bottles" ||
                id == "pick_order_bottle" ||
                id == "help_order_bottle" ||
                id == "release_order_bottle" ||
                id == "open_treasure_bottle" ||
                id.startsWith("throw_order_bottle:")
            // The Shop menu shows only seed purchase rows, which legacyStateRows limits to the
            // first 12 seed rules.
            FarmMenu.Shop -> id.startsWith("farm_buy_seed_")
            // The System menu picks refresh, gift code, exchange and mail from the legacy rows.
            // menuRows then adds the profile row in front and the music rows after them.
            FarmMenu.System -> id == "farm_refresh" ||
                id == "gift-code" ||
                id == "farm_exchange" ||
                id == "farm_mail" ||
                id == "farm_music_toggle" ||
                id == "farm_music_volume_down" ||
                id == "farm_music_volume_up"
            // These menus take nothing from the legacy list. Realm and Explore return earlier in
            // menuRows. Mail, Fate and Leaderboard end up with the empty placeholder.
            FarmMenu.Mail, FarmMenu.Fate, FarmMenu.Realm, FarmMenu.Explore, FarmMenu.Leaderboard -> false
        }
    }

    /**
     * Builds the list of accessible rows for the farm screen from the current farm state,
     * covering the info, spirit field, arena, inventory, workshop, order, visitor, daily
     * and collection sections.
     */
    private fun legacyStateRows(state: FarmState): List<AccessibleRow> {
        val rows = mutableListOf<AccessibleRow>()
        val name = (state.member?.nickname.orEmpty()).ifBlank { state.member?.username.orEmpty() }
        // VIP counts as active when any one of three sources says so: the member flag, a role of
        // "vip" in any case, or state.vipActive.
        val isVip = state.member?.isVip == true || state.member?.role.equals("vip", ignoreCase = true) || state.vipActive
        rows += AccessibleRow("farm_info_title", "听香物语", enabled = false)
        rows += AccessibleRow("farm_info_nickname", "昵称：${safe(name)}", enabled = false)
        rows += AccessibleRow("farm_info_member_type", if (isVip) "VIP会员" else "普通会员", enabled = false)
        rows += AccessibleRow("farm_info_progress", "等级：${state.level.coerceAtLeast(1)}，经验：${state.exp.coerceAtLeast(0)}/${state.expMax.coerceAtLeast(1)}", enabled = false)
        rows += AccessibleRow("farm_info_currency", "金币：${state.coins.coerceAtLeast(0)}，钻石：${state.gold.coerceAtLeast(0)}", enabled = false)
        rows += AccessibleRow("farm_weather", "今日天气：${safe(state.weather.name)}，${safe(state.weather.description)}")
        rows += AccessibleRow("farm_reputation", "香境声望：${state.reputation.coerceAtLeast(0)}，等级${state.reputationLevel.coerceAtLeast(1)}")
        rows += AccessibleRow("farm_energy", "香田精力：${energyText(state)}")
        rows += AccessibleRow("farm_aroma_value", "香气值：${state.aromaValue.coerceAtLeast(0)}，幸运香气值${state.luckyAromaValue.coerceAtLeast(0)}")
        // The tip, status and exchange rows appear only when their trimmed text is non-blank.
        // stateRows and profileRows both depend on that.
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
        // Produces one switch row for each of the three modes: stable, seed and aroma. The ids
        // come from FarmActionPayloadBuilder.harvestMode, and the current mode is read out by the
        // disabled row above.
        listOf("stable" to "稳收", "seed" to "留种", "aroma" to "闻香").forEach { (key, label) ->
            rows += AccessibleRow(FarmActionPayloadBuilder.harvestMode(key), "切换收获方式为$label")
        }
        rows += AccessibleRow(
            "farm_drift_summary",
            "漂流瓶：打捞${state.drift.pickCount}/${state.drift.pickLimit}，藏宝${state.drift.treasureCount}/${state.drift.treasureLimit}，放漂${state.drift.throwCount}/${state.drift.throwLimit}，善缘${state.drift.kindness}，残页${state.drift.bottleFragments}",
            enabled = false,
        )
        rows += AccessibleRow("check_drift_bottles", "漂流瓶：收取已完成订单")
        // Fishing up a bottle is enabled only while pickCount is below pickLimit. The treasure
        // bottle further down uses the same rule with its own count and limit.
        rows += AccessibleRow(
            "pick_order_bottle",
            "漂流瓶：打捞订单漂流瓶",
            enabled = state.drift.pickCount < state.drift.pickLimit,
        )
        // Help and release rows exist only while an order bottle is held. The help text uses the
        // order message, or the item name when the message is blank.
        state.drift.currentOrder?.let { order ->
            rows += AccessibleRow("help_order_bottle", "漂流瓶：帮助${safe(order.message.ifBlank { order.itemName })}，需要${safe(order.itemName)}${order.needCount}个")
            rows += AccessibleRow("release_order_bottle", "漂流瓶：放回当前订单漂流瓶")
        }
        rows += AccessibleRow(
            "open_treasure_bottle",
            "漂流瓶：打开藏宝漂流瓶",
            enabled = state.drift.treasureCount < state.drift.treasureLimit,
        )
        // Offers to throw exactly one unit of the first usable material. The id has the form
        // throw_order_bottle:<type>:<id>:1, where type is crop, processed or aroma, as returned by
        // firstMaterial.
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
        if (state.spiritField.canCoin) {
            rows += AccessibleRow("cultivate_spirit_field:coin:0", "灵田：用金币追加培育")
        }
        // Only plots with index > 0 are listed. Planting takes priority over harvesting. A
        // plantable plot with no usable material gets a disabled row instead, added through the
        // elvis branch.
        state.spiritField.plots.filter { it.index > 0 }.forEach { plot ->
            val row = "灵田：${safe(plot.name)}，${PointTerm.replace(safe(plot.statusText))}"
            if (plot.canPlant) {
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
        // An unbound spirit offers binding. A bound spirit offers the reward claim only when
        // canClaimReward is true, and otherwise adds nothing.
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
        // The restore stone is the tool item with id "6". A missing item counts as 0, which
        // disables the row.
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
        if (medals.isEmpty()) {
            rows += AccessibleRow("farm_medal_empty", "香境勋章：暂无可查看勋章", enabled = false)
        } else {
            // Each medal gets a read-only status row followed by an upgrade row. Upgrading
            // requires canUpgrade and a level below maxLevel, with maxLevel clamped to at least 1.
            medals.forEach { medal ->
                rows += medalStatusRow(medal)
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
        // The defense and challenge rows all depend on the first aroma with a positive count. A
        // player holding no aromas sees only the arena summary and the two reward rows.
        firstAroma(state)?.let { aroma ->
            rows += AccessibleRow("set_arena_defense:${aroma.id}:guard", "擂台：设置${safe(aroma.name)}守擂，策略稳守")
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
        // The bounty can be claimed only when it is not done and at least one win is recorded. The
        // streak reward needs a winStreak above 0.
        rows += AccessibleRow(
            "claim_arena_bounty",
            "擂台：领取悬赏奖励",
            enabled = !state.arena.bountyDone && state.arena.winCount > 0,
        )
        state.seeds.filter { it.id.isNotBlank() && it.count > 0 }.forEach { seed ->
            rows += AccessibleRow("farm_plant_all_${seed.id}", "一键种${safe(seed.name)}，现有种子${seed.count}个")
        }
        state.lands.filter { it.index > 0 }.forEach { land ->
            val row = "第${land.index}块，${safe(land.landName)}，${PointTerm.replace(safe(land.statusText))}"
            // The status is trimmed and lowercased. A ready land ("mature", "2" or "ready") gets
            // an optional listen row plus a harvest row. A fragrance-ready land ("4" or
            // "fragrance_ready") reuses the same farm_harvest_ id with different wording. Any
            // unknown status falls through to the land upgrade row.
            when (land.status.trim().lowercase()) {
                "mature", "2", "ready" -> {
                    if (land.canListen) rows += AccessibleRow("start_fragrance_listen:${land.index}", "$row，按确认键进入闻香期")
                    rows += AccessibleRow("farm_harvest_${land.index}", "$row，按确认键收获")
                }
                "1", "3", "growing", "fragrance" -> rows += AccessibleRow("farm_speed_land_${land.index}", "$row，按确认键使用钻石加速")
                "4", "fragrance_ready" -> rows += AccessibleRow("farm_harvest_${land.index}", "$row，按确认键采收香材")
                else -> rows += AccessibleRow("farm_upgrade_land_${land.index}", "$row，按确认键升级香田")
            }
        }
        // inventoryText skips entries with a count of 0 or less, so a list holding only empty
        // items shows the empty text.
        rows += AccessibleRow("farm_seed_inventory", "背包种子：${inventoryText(state.seeds, "暂无种子")}")
        rows += AccessibleRow("farm_crop_inventory", "背包作物：${inventoryText(state.crops, "暂无作物")}")
        rows += AccessibleRow("farm_processed_inventory", "加工品：${inventoryText(state.processed, "暂无加工品")}")
        rows += AccessibleRow("farm_aroma_inventory", "香方背包：${inventoryText(state.aromas, "暂无香方")}")
        if (state.aromaEffects.isNotEmpty()) {
            rows += AccessibleRow(
                "farm_aroma_effects",
                "香方效果：${state.aromaEffects.joinToString("；") { "${safe(it.name)}${it.count}次" }}",
                enabled = false,
            )
        }
        // Workshop jobs with a blank id are dropped. When none remain, a single disabled
        // placeholder row is shown. A collect row is enabled only when its item is ready.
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
        // Each aroma recipe gives two rows, a normal craft and a lucky craft, both keyed by the
        // recipe id.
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
        state.orders.filter { it.id.isNotBlank() }.forEach { order ->
            val suffix = if (order.done) "，已完成" else "，按确认键交付委托"
            rows += AccessibleRow("farm_complete_order_${order.id}", "${safe(order.title)}$suffix", enabled = !order.done)
        }
        val visitorOrders = state.visitorOrders.filter { it.id.isNotBlank() }
        if (visitorOrders.isEmpty()) {
            rows += AccessibleRow("farm_visitor_orders_empty", "来客委托：暂无来客委托", enabled = false)
        } else {
            // Status priority is done, then ready, then missing materials. A submit row is enabled
            // only for orders that are ready and not done.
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
        // Visitor rows are keyed by slotIndex, not by the visitor id. The unready status shows
        // owned against needed counts.
        state.visitors.filter { it.id.isNotBlank() }.forEach { visitor ->
            val status = when {
                visitor.done -> "，已完成"
                visitor.ready -> "，按确认键接待来客"
                else -> "，已有${visitor.ownedCount}/${visitor.needCount}"
            }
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
        // Every daily field falls back to built-in text when blank, and safe then fills any value
        // that is still blank.
        val daily = state.dailyThree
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
        if (daily.goals.isEmpty()) {
            rows += AccessibleRow("farm_daily_tingxiang_goal_0", "今日目标：$dailyTitle")
        } else {
            // A goal with a positive id uses that id. Any other goal uses its 1-based position, so
            // ids 0 and 0 become goal_1 and goal_2.
            daily.goals.forEachIndexed { index, goal ->
                val status = if (goal.done) "已完成" else "进度${goal.current}/${goal.target.coerceAtLeast(1)}"
                rows += AccessibleRow(
                    goal.id.takeIf { it > 0 }?.let { "farm_daily_tingxiang_goal_$it" } ?: "farm_daily_tingxiang_goal_${index + 1}",
                    "今日目标：${safe(goal.title)}，$status",
                )
            }
        }
        rows += AccessibleRow("farm_daily_tingxiang_reward", "完成奖励：$dailyReward")
        // The daily reward can be claimed only when it is ready and not yet claimed.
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
        // A category's row is enabled only while its bonus is ready and not yet active.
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
        // Only discovered items with a non-blank id are listed. Each claim row is enabled until
        // its reward has been taken.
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
        // At most the first 12 seed rules with a non-blank id are listed, with prices clamped to
        // at least 0.
        state.rules.seeds.filter { it.id.isNotBlank() }.take(12).forEach { rule ->
            rows += AccessibleRow("farm_buy_seed_${rule.id}", "购买${safe(rule.name)}种子，${rule.buy.coerceAtLeast(0)}金币")
        }
        rows += AccessibleRow("refresh_visitors", "刷新来客", enabled = true)
        rows += AccessibleRow("farm_refresh_orders", "刷新委托，消耗钻石")
        rows += AccessibleRow("farm_back_leisure", "返回休闲娱乐")
        return rows
    }

    // Builds the row lists for the leaderboard, mail and fate wall screens. The helpers
    // below are declared elsewhere in this object:
    //   private fun safe(value: String): String
    //   private fun copyText(value: String): String
    fun leaderboardMenuRows(): List<AccessibleRow> {
        return listOf(
            AccessibleRow("farm_rank_fate", "缘分榜"),
            AccessibleRow("farm_rank_score", "评分榜"),
            AccessibleRow("farm_rank_coins", "金币榜"),
            AccessibleRow("farm_rank_gold", "钻石榜"),
            AccessibleRow("farm_back_state", "返回听香物语"),
        )
    }

    /**
     * Each board shows at most its first 10 entries, using the rank field from the server rather
     * than the list position. An empty board gets one disabled row, and an unknown boardId gets a
     * disabled invalid row. The back row is always appended.
     */
    fun leaderboardRows(leaderboard: FarmLeaderboard, boardId: String): List<AccessibleRow> {
        val rows = when (boardId) {
            "farm_rank_fate" -> leaderboard.fatePopularity.take(10).map {
                AccessibleRow(
                    id = "farm_rank_fate_${it.rank}",
                    label = "第${it.rank}名，${safe(it.nickname)}，缘分${it.likeCount.coerceAtLeast(0)}，等级${it.level}，${safe(it.memberType)}",
                )
            }.ifEmpty {
                listOf(AccessibleRow("farm_rank_fate_empty", "缘分榜暂无数据。", enabled = false))
            }

            "farm_rank_score" -> leaderboard.items.take(10).map {
                AccessibleRow(
                    id = "farm_rank_score_${it.rank}",
                    label = "第${it.rank}名，${safe(it.nickname)}，香境评分${it.score}，等级${it.level}，${safe(it.memberType)}",
                )
            }.ifEmpty {
                listOf(AccessibleRow("farm_rank_score_empty", "评分榜暂无数据。", enabled = false))
            }

            "farm_rank_coins" -> leaderboard.coins.take(10).map {
                AccessibleRow(
                    id = "farm_rank_coins_${it.rank}",
                    label = "第${it.rank}名，${safe(it.nickname)}，金币${it.coins.coerceAtLeast(0)}，等级${it.level}，${safe(it.memberType)}",
                )
            }.ifEmpty {
                listOf(AccessibleRow("farm_rank_coins_empty", "金币榜暂无数据。", enabled = false))
            }

            "farm_rank_gold" -> leaderboard.gold.take(10).map {
                AccessibleRow(
                    id = "farm_rank_gold_${it.rank}",
                    label = "第${it.rank}名，${safe(it.nickname)}，钻石${it.gold.coerceAtLeast(0)}，等级${it.level}，${safe(it.memberType)}",
                )
            }.ifEmpty {
                listOf(AccessibleRow("farm_rank_gold_empty", "钻石榜暂无数据。", enabled = false))
            }

            else -> listOf(AccessibleRow("farm_rank_invalid", "排行榜类型无效。", enabled = false))
        }
        return rows + AccessibleRow("farm_back_leaderboard", "返回排行")
    }

    /**
     * The claim-all row always comes first, followed by the mail rows, paging and the back row.
     * Each mail id comes from mailRowId, so mailIdFromRowId can read it back.
     */
    fun mailRows(mailList: FarmMailList): List<AccessibleRow> {
        val mailRows = mailList.items
            .map { mail ->
                AccessibleRow(
                    id = mailRowId(mail.mailId),
                    label = mailListTitle(mail),
                    hint = "按确认键打开邮件详情。",
                )
            }
            .ifEmpty { listOf(AccessibleRow("farm_mail_empty", "听香信箱暂无信件。", enabled = false)) }
        val pageRows = buildList {
            if (mailList.page > 1) {
                add(AccessibleRow("farm_mail_prev", "上一页"))
            }
            // The next row appears if either hasNext or the page count says more pages exist. Page
            // 1 of 3 shows only the next row, and page 3 of 3 only the previous row.
            if (mailList.hasNext || mailList.page < mailList.totalPages) {
                add(AccessibleRow("farm_mail_next", "下一页"))
            }
        }
        return listOf(AccessibleRow("farm_mail_claim_all", "一键领取全部可领取附件")) +
            mailRows +
            pageRows +
            AccessibleRow("farm_back_state", "返回听香物语")
    }

    fun mailDetailRows(detail: FarmMailDetail): List<AccessibleRow> {
        // Attachments are sorted by displayOrder and shown as name plus amount, with a negative
        // amount shown as 0. No attachments gives the fixed "无附件" text.
        val attachmentText = detail.attachments
            .sortedBy { it.displayOrder }
            .joinToString(separator = "，") { "${safe(it.name)}${it.amount.coerceAtLeast(0)}个" }
            .ifBlank { "无附件" }
        return buildList {
            add(AccessibleRow("farm_mail_detail_title", "标题：${safe(detail.title)}"))
            detail.sendAt.trim().takeIf { it.isNotBlank() }?.let {
                add(AccessibleRow("farm_mail_detail_send_at", "发送时间：${copyText(it)}"))
            }
            detail.expiresAt.trim().takeIf { it.isNotBlank() }?.let {
                add(AccessibleRow("farm_mail_detail_expires_at", "过期时间：${copyText(it)}"))
            }
            add(AccessibleRow("farm_mail_detail_body", "内容：${copyText(detail.body).ifBlank { "无正文" }}"))
            add(AccessibleRow("farm_mail_detail_attachments", "附件：$attachmentText"))
            // The claim row appears only when the mail is claimable, not yet claimed and not
            // expired. The delete row is added in every case.
            if (detail.isClaimable && !detail.isClaimed && !detail.isExpired) {
                add(AccessibleRow("farm_mail_claim_${detail.mailId}", "领取这封邮件附件"))
            }
            add(AccessibleRow("farm_mail_delete_${detail.mailId}", "删除这封邮件"))
            add(AccessibleRow("farm_back_mail_list", "返回听香信箱"))
        }
    }

    /**
     * A negative id becomes 0 in the row id.
     */
    fun mailRowId(mailId: Int): String = "farm_mail_open_${mailId.coerceAtLeast(0)}"

    fun fateRows(fateList: FarmFateList): List<AccessibleRow> {
        // Posts whose postId is 0 or below are skipped. The update time becomes a hint only when
        // it is non-blank after trimming.
        val rows = fateList.items
            .filter { it.postId > 0 }
            .map { fate ->
                AccessibleRow(
                    id = fateRowId(fate.postId),
                    label = "会员${safe(fate.nickname)}${safe(fate.category)}，${copyText(fate.bodyPreview).ifBlank { "无正文摘要" }}，点赞${fate.likeCount.coerceAtLeast(0)}",
                    hint = fate.updatedAt.trim().takeIf { it.isNotBlank() }?.let { "更新时间：${copyText(it)}" }.orEmpty(),
                )
            }
            .ifEmpty { listOf(AccessibleRow("farm_fate_empty", "结缘暂无内容。", enabled = false)) }
        val pageRows = buildList {
            if (fateList.page > 1) {
                add(AccessibleRow("farm_fate_prev", "上一页"))
            }
            if (fateList.hasNext || fateList.page < fateList.totalPages) {
                add(AccessibleRow("farm_fate_next", "下一页"))
            }
        }
        return rows + pageRows + listOf(
            AccessibleRow("farm_fate_my", "查看我的结缘发布状态"),
            AccessibleRow("farm_fate_publish", "发布或修改我的信息"),
            AccessibleRow("farm_back_state", "返回听香物语"),
        )
    }

    fun fateDetailRows(detail: FarmFateDetail): List<AccessibleRow> {
        return buildList {
            add(AccessibleRow("farm_fate_detail_category", "分类：${safe(detail.category)}"))
            add(AccessibleRow("farm_fate_detail_nickname", "昵称：${safe(detail.nickname)}"))
            add(AccessibleRow("farm_fate_detail_body", "正文：${copyText(detail.body).ifBlank { "无正文" }}"))
            // The contact row is added only for a contact that is non-blank after trimming.
            detail.contact.trim().takeIf { it.isNotBlank() }?.let {
                add(AccessibleRow("farm_fate_detail_contact", "联系方式：${copyText(it)}"))
            }
            add(AccessibleRow("farm_fate_detail_like_count", "点赞：${detail.likeCount.coerceAtLeast(0)}"))
            // The like button is enabled only when canLike is true and the post is not already
            // liked. The liked state also changes the label.
            add(
                AccessibleRow(
                    id = "farm_fate_like_${detail.postId}",
                    label = if (detail.liked) "已点赞" else "点赞这条缘分墙",
                    enabled = detail.canLike && !detail.liked,
                ),
            )
            add(AccessibleRow("farm_fate_copy_body", "复制正文内容"))
            if (detail.contact.isNotBlank()) {
                add(AccessibleRow("farm_fate_copy_contact", "复制联系方式"))
            }
            add(AccessibleRow("farm_back_fate_list", "返回缘分墙"))
        }
    }

    /**
     * The server message takes priority. When it is blank, the label is built from likeCount,
     * clamped to at least 0.
     */
    fun fateLikeResultRows(result: FarmFateLikeResult): List<AccessibleRow> {
        return listOf(
            AccessibleRow(
                id = "farm_fate_like_result",
                label = result.message.ifBlank { "缘分墙点赞成功，当前点赞${result.likeCount.coerceAtLeast(0)}。" },
            ),
            AccessibleRow("farm_back_fate_detail", "返回缘分墙详情"),
        )
    }

    /**
     * Like mailRowId, a negative post id becomes 0.
     */
    fun fateRowId(postId: Int): String = "farm_fate_post_${postId.coerceAtLeast(0)}"

    /**
     * removePrefix returns the string unchanged when the prefix is missing, and comparing against
     * rowId catches that case as null. With prefix farm_mail_open_, "farm_mail_open_12" gives 12
     * and "farm_mail_open_x" gives null.
     */
    fun mailIdFromRowId(rowId: String, prefix: String): Int? {
        val mailIdText = rowId.removePrefix(prefix).takeIf { it != rowId } ?: return null
        return mailIdText.toIntOrNull()
    }

    /**
     * An expired mail reads as expired whatever its attachment state. Otherwise the attachment
     * status is chosen in order: claimed, claimable, present, none.
     */
    private fun mailListTitle(mail: FarmMailItem): String {
        val readState = if (mail.isRead) "已读" else "未读"
        val claimState = when {
            mail.isExpired -> "已过期"
            mail.hasAttachment && mail.isClaimed -> "附件已领取"
            mail.hasAttachment && mail.isClaimable -> "有可领取附件"
            mail.hasAttachment -> "有附件"
            else -> "无附件"
        }
        val sendAt = mail.sendAt.trim().takeIf { it.isNotBlank() }?.let { "，发送时间${copyText(it)}" }.orEmpty()
        return "${safe(mail.title)}，$readState，$claimState$sendAt"
    }

    // Private helpers that pick the first usable material, build status and effect
    // texts, build the accessible rows for medals and music, and rewrite display names.
    // === 页面文案 ===
    private fun firstMaterial(state: FarmState): Pair<String, FarmInventoryItem>? {
        // Sources are searched in the order crops, processed items, aromas, and the first item
        // with a non-blank id and a positive count wins. The type tag returned with it ends up in
        // the planting, cultivation and bottle row ids.
        state.crops.firstOrNull { it.id.isNotBlank() && it.count > 0 }?.let { return "crop" to it }
        state.processed.firstOrNull { it.id.isNotBlank() && it.count > 0 }?.let { return "processed" to it }
        state.aromas.firstOrNull { it.id.isNotBlank() && it.count > 0 }?.let { return "aroma" to it }
        return null
    }

    /**
     * The same rule as the aroma step of firstMaterial, used for the arena defense and challenge
     * rows.
     */
    private fun firstAroma(state: FarmState): FarmInventoryItem? =
        state.aromas.firstOrNull { it.id.isNotBlank() && it.count > 0 }

    /**
     * Server text wins when non-blank. Otherwise the energy is clamped into 0..max, with max at
     * least 1. Energy 150 with max 100 gives "100/100", and max 0 gives "0/1".
     */
    private fun energyText(state: FarmState): String =
        state.fieldEnergyText.trim().takeIf { it.isNotBlank() }?.let(::copyText)
            ?: "${state.fieldEnergy.coerceIn(0, state.fieldEnergyMax.coerceAtLeast(1))}/${state.fieldEnergyMax.coerceAtLeast(1)}"

    /**
     * A non-blank server name wins. Otherwise a mode of seed or aroma maps to its label, and every
     * other value maps to the stable label.
     */
    private fun harvestModeName(state: FarmState): String =
        state.harvestModeName.trim().takeIf { it.isNotBlank() }?.let(::copyText)
            ?: when (state.harvestMode.trim().lowercase()) {
                "seed" -> "留种"
                "aroma" -> "闻香"
                else -> "稳收"
            }

    /**
     * Expiry dates are added only when non-blank. The text always ends with the block flag, so the
     * row is never empty.
     */
    private fun monthCardStatusText(state: FarmState): String = buildString {
        append("月卡：")
        append(if (state.monthCardActive) "已开通" else "未开通")
        if (state.monthCardExpiresAt.isNotBlank()) append("，到期：").append(copyText(state.monthCardExpiresAt))
        append("；VIP：")
        append(if (state.vipActive) "已开通" else "未开通")
        if (state.vipExpiresAt.isNotBlank()) append("，到期：").append(copyText(state.vipExpiresAt))
        append("；会员封禁：")
        append(if (state.memberBlocked) "是" else "否")
    }

    private fun inventoryText(items: List<FarmInventoryItem>, emptyText: String): String =
        items.filter { it.count > 0 }
            .joinToString("，") { "${safe(it.name)}${it.count}个" }
            .ifBlank { emptyText }

    /**
     * The target level is the current level + 1, clamped to 1..maxLevel. The permille value is
     * shown as a percentage with one decimal place. Stone 3 at level 12 targets 13, giving 50,
     * shown as 5%. At level 19 it targets 20, giving 5, shown as 0.5%.
     */
    private fun strengthenRateText(tool: FarmAromaTool, stone: FarmToolItem): String {
        val targetLevel = (tool.level + 1).coerceIn(1, tool.maxLevel.coerceAtLeast(1))
        val permille = strengthenRatePermille(targetLevel, stone.id.toIntOrNull() ?: 0)
        val whole = permille / 10
        val tenth = permille % 10
        return if (tenth == 0) "$whole%" else "$whole.$tenth%"
    }

    private fun strengthenFailureText(tool: FarmAromaTool, stone: FarmToolItem): String =
        when (stone.id.toIntOrNull() ?: 0) {
            4 -> "失败不掉级"
            5 -> "失败调至${maxOf(0, maxOf(tool.safeLine.coerceAtLeast(0), tool.level - 2))}级"
            else -> "失败调至${maxOf(0, maxOf(tool.safeLine.coerceAtLeast(0), tool.level - 1))}级"
        }

    /**
     * Stone 5 uses the higher rate table. Every other id, including 3, 4 and the 0 that unparsable
     * ids become, uses the lower table. The boundaries are target levels 5, 10, 15 and 18.
     */
    private fun strengthenRatePermille(targetLevel: Int, stoneId: Int): Int = when (stoneId) {
        5 -> when {
            targetLevel <= 5 -> 500
            targetLevel <= 10 -> 350
            targetLevel <= 15 -> 200
            targetLevel <= 18 -> 100
            else -> 50
        }
        else -> when {
            targetLevel <= 5 -> 200
            targetLevel <= 10 -> 100
            targetLevel <= 15 -> 50
            targetLevel <= 18 -> 10
            else -> 5
        }
    }

    /**
     * Status priority is max level, then upgradable, then missing fragments. The counts are
     * clamped for display, and the row is built with positional arguments "" and false.
     */
    private fun medalStatusRow(medal: FarmMedal): AccessibleRow {
        val maxLevel = medal.maxLevel.coerceAtLeast(1)
        val needCount = medal.needCount.coerceAtLeast(0)
        val fragmentCount = medal.fragmentCount.coerceAtLeast(0)
        val status = when {
            medal.level >= maxLevel -> "已满级"
            medal.canUpgrade -> "可升级"
            else -> "徽记不足"
        }
        return AccessibleRow(
            "farm_medal_${medal.id}",
            "香境勋章：${safe(medal.name)}，当前${medal.level.coerceAtLeast(0)}级，最高${maxLevel}级，${safe(medal.fragmentName)}$fragmentCount/$needCount，${safe(medal.effectText)}，$status",
            "",
            false,
        )
    }

    /**
     * Same shape as the other music builders: the volume is clamped to 0..100 and shared by both
     * volume rows.
     */
    private fun battleBackgroundMusicRows(enabled: Boolean, volumePercent: Int): List<AccessibleRow> {
        val normalizedVolume = volumePercent.coerceIn(0, 100)
        val toggleState = if (enabled) "已开启" else "已关闭"
        return listOf(
            AccessibleRow("farm_battle_music_toggle", "战斗背景音乐，$toggleState"),
            AccessibleRow("farm_battle_music_volume_down", "战斗音乐音量降低，当前$normalizedVolume%"),
            AccessibleRow("farm_battle_music_volume_up", "战斗音乐音量提高，当前$normalizedVolume%"),
        )
    }

    /**
     * A stored tool with a matching id in any case and a non-blank name wins. Otherwise known ids
     * map to fixed names, and any other id, wind_bell included, reads as 听风铃.
     */
    private fun arenaToolName(state: FarmState, toolId: String): String =
        state.aromaTools.firstOrNull { it.id.equals(toolId, true) }?.name?.takeIf { it.isNotBlank() }
            ?: when (toolId.trim().lowercase()) {
                "herb_box" -> "百草匣"
                "dew_bottle" -> "凝露瓶"
                "origin_stove" -> "归元炉"
                else -> "听风铃"
            }

    /**
     * "none" in any case reads as not carried before any lookup. A missing or unnamed medal falls
     * back by id, and unknown ids read as the arena medal.
     */
    private fun arenaMedalName(state: FarmState, medalId: String): String =
        if (medalId.equals("none", true)) "不携带"
        else state.medals.firstOrNull { it.id.equals(medalId, true) }?.name?.takeIf { it.isNotBlank() }
            ?: when (medalId.trim().lowercase()) {
                "xiang_field" -> "香田勋章"
                "workshop" -> "工坊勋章"
                "orders" -> "来客订单勋章"
                else -> "擂台勋章"
            }

    /**
     * The tool's own trimmed battle effect text wins. Otherwise known ids map to fixed
     * descriptions, and unknown ids get a generic line.
     */
    private fun arenaToolBattleEffectText(tool: FarmAromaTool): String {
        val text = tool.battleEffectText.trim()
        if (text.isNotEmpty()) return text
        return when (tool.id.trim().lowercase()) {
            "herb_box" -> "百草匣：持续伤害，适合拖回合消耗对手。"
            "dew_bottle" -> "凝露瓶：恢复和护盾，适合稳扎稳打，容错最高。"
            "wind_bell" -> "听风铃：稳定进攻，可减伤，强技削弱对手下一次技能。"
            "origin_stove" -> "归元炉：爆发输出，适合抓机会快速结束战斗。"
            else -> "当前香具提供基础战斗能力。"
        }
    }

    /**
     * A null medal or one with blank effect text falls back by id. Null, like any unknown id,
     * gives the no-effect text used by the "none" row.
     */
    private fun arenaMedalBattleEffectText(medal: FarmMedal?): String {
        val text = medal?.battleEffectText?.trim().orEmpty()
        if (text.isNotEmpty()) return text
        return when (medal?.id?.trim()?.lowercase()) {
            "arena" -> "擂台勋章：每3次行动追加伤害，适合主动进攻。"
            "xiang_field" -> "香田勋章：第3、6、9回合恢复生命，适合拖回合稳住血量。"
            "workshop" -> "工坊勋章：提高强技效果，适合依靠强技翻盘。"
            "orders" -> "来客订单勋章：低血时获得护盾，适合防止被一波击败。"
            else -> "不触发额外战斗特效。"
        }
    }

    /**
     * Only the three fixed skill ids get a numbered prefix. Any other id gets no prefix, so its
     * name is read as is.
     */
    private fun farmBattleSkillLabel(skillId: String): String =
        when (skillId) {
            "skill_one" -> "技能1："
            "skill_two" -> "技能2："
            "strong_skill" -> "技能3："
            else -> ""
        }

    /**
     * Any value that is blank after copyText becomes 未命名. For that reason a fallback chained after
     * safe with ifBlank is never blank itself.
     */
    private fun safe(value: String): String = copyText(value).ifBlank { "未命名" }

    /**
     * The text is trimmed first, then each listed phrase is replaced in order. Only these exact
     * phrases change: "听香庄园" becomes 听香物语 and "农场钻石" becomes 钻石, while a bare 庄园 elsewhere is left
     * as it is. The longer phrases are listed ahead of the short 农田 and 土地 rules.
     */
    private fun copyText(value: String): String = value.trim()
        .replace("休闲农场", "听香物语")
        .replace("听香庄园", "听香物语")
        .replace("农场钻石", "钻石")
        .replace("庄园钻石", "钻石")
        .replace("农场评分", "香境评分")
        .replace("庄园评分", "香境评分")
        .replace("庄园声望", "香境声望")
        .replace("庄园勋章", "香境勋章")
        .replace("庄园信箱", "听香信箱")
        .replace("庄园邮件", "听香信件")
        .replace("庄园信件", "听香信件")
        .replace("今日庄园指引", "今日听香指引")
        .replace("香灵守护庄园", "香灵守护香境")
        .replace("庄园刚刚起步", "香境刚刚起步")
        .replace("给庄园补足今日香气", "给香境补足今日香气")
        .replace("农事精力", "香田精力")
        .replace("农田", "香田")
        .replace("土地", "香田")
        .replace("金币", "金币")
}
