package cn.syvinia.app.ui

import cn.syvinia.app.model.FarmAromaTool
import cn.syvinia.app.model.FarmMedal
import cn.syvinia.app.model.FarmState

// Builds the accessible row lists for the farm entry, profile, menu, arena and music screens.
object FarmRowsBuilder {
    const val ARENA_RESULT_ROW_ID = "farm_arena_result"
    const val TRIAL_RESULT_ROW_ID = "farm_trial_result"

    private val profileDetailIds = setOf("farm_info_nickname", "farm_info_member_type", "farm_info_progress", "farm_info_currency", "farm_weather", "farm_reputation", "farm_energy", "farm_aroma_value", "farm_field_tip")

    fun entryRows(exists: Boolean): List<AccessibleRow> = if (exists) listOf(
        AccessibleRow("farm_open", "继续物语"),
        AccessibleRow("farm_back_leisure", "返回休闲娱乐")
    ) else listOf(
        AccessibleRow("farm_new_game", "开启物语"),
        AccessibleRow("farm_back_leisure", "返回休闲娱乐")
    )

    fun stateRows(state: FarmState, unreadMailCount: Int = 0): List<AccessibleRow> {
        val visible = setOf("farm_status", "farm_exchange_status")
        // The summary comes first, then only the status and exchange rows from the legacy list,
        // then the main menu items.
        return listOf(farmSummaryRow(state)) + legacyStateRows(state).filter { it.id in visible } + buildFarmMainMenuItems(state, unreadMailCount)
    }

    fun profileRows(state: FarmState): List<AccessibleRow> =
        listOf(AccessibleRow("farm_profile_title", "个人信息", isHeader = true)) +
            legacyStateRows(state).filter { it.id in profileDetailIds }.map { it.copy(enabled = true, isHeader = true) } +
            AccessibleRow("farm_back_main", "返回系统")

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
            return if (activeBattle != null && activeBattle.state.equals("active", ignoreCase = true)) {
                arenaBattleRows(activeBattle)
            } else {
                arenaLobbyRows(state)
            }
        }
        if (menu == FarmMenu.Realm) return buildFarmRealmItems(state)
        if (menu == FarmMenu.Explore) return buildFarmExploreSetupItems(state)
        if (menu == FarmMenu.Trial) {
            return listOf(
                AccessibleRow("farm_trial_loading", "签运试炼需要重新进入后读取状态。", enabled = false),
                AccessibleRow("farm_back_main", "返回听香物语")
            )
        }
        // Only the System menu gets these rows, ordered as profile, then legacy rows, then the
        // music controls.
        val systemRows = if (menu == FarmMenu.System) listOf(
            AccessibleRow("farm_profile", "个人信息", "查看昵称、等级、金币、钻石和香境状态")
        ) else emptyList()
        val musicRows = if (menu == FarmMenu.System) {
            backgroundMusicRows(backgroundMusicEnabled, backgroundMusicVolumePercent) +
                battleBackgroundMusicRows(battleMusicEnabled, battleMusicVolumePercent) +
                exploreBackgroundMusicRows(exploreBackgroundEnabled, exploreBackgroundVolumePercent)
        } else emptyList()
        val legacyRows = legacyStateRows(state).filter { rowBelongsToMenu(it.id, menu) }
        // The placeholder id includes the menu name, so each menu's empty row is distinct. It is
        // disabled because it offers no action.
        val rows = (systemRows + legacyRows + musicRows).ifEmpty {
            listOf(AccessibleRow("farm_menu_empty_${menu.name}", "${menu.title}暂无可操作项目", enabled = false))
        }
        // The back row is always added last, even after the placeholder.
        return rows + AccessibleRow("farm_back_main", "返回听香物语")
    }

    private fun backgroundMusicRows(enabled: Boolean, volumePercent: Int): List<AccessibleRow> {
        // Out-of-range volumes show at the bounds, for example 130 reads as 100% and -5 as 0%.
        val percent = volumePercent.coerceIn(0, 100)
        val state = if (enabled) "已开启" else "已关闭"
        return listOf(
            AccessibleRow("farm_music_toggle", "背景音乐，$state"),
            AccessibleRow("farm_music_volume_down", "背景音乐音量降低，当前$percent%"),
            AccessibleRow("farm_music_volume_up", "背景音乐音量提高，当前$percent%")
        )
    }

    fun arenaLobbyRows(state: FarmState): List<AccessibleRow> {
        val rows = mutableListOf<AccessibleRow>()
        // The fallback chain is blank arena tool, then the first aroma tool with a non-blank id,
        // then "wind_bell". arenaToolRows and arenaMedalRows repeat this chain, so all three must
        // change together or the "current" marks will disagree.
        val toolId = state.arena.toolId.ifBlank { state.aromaTools.firstOrNull { it.id.isNotBlank() }?.id ?: "wind_bell" }
        // "none" means no medal is equipped. arenaMedalRows matches this exact lowercase string,
        // and arenaSetLoadout receives it to clear the medal.
        val medalId = state.arena.medalId.ifBlank { "none" }
        rows += AccessibleRow(FarmMenu.Trial.rowId, FarmMenu.Trial.title, "每日三次，十回合轻量战斗，固定奖励加随机惊喜")
        rows += AccessibleRow("farm_arena_summary", "擂台：${safe(state.arena.title)}，积分${state.arena.score}，今日剩余${state.arena.remainingChallenges}次", enabled = false)
        rows += AccessibleRow("farm_arena_loadout", "出战配置：当前香具${arenaToolName(state, toolId)}，主勋章${arenaMedalName(state, medalId)}。请选择一件主香具和一枚主勋章，也可以不装备主勋章", enabled = false)
        val activeBattle = state.arena.activeBattle
        // A null battle makes this false, so players with no battle get the tool, medal and
        // opponent choices. menuRows sends an active battle straight to arenaBattleRows, so the
        // resume row only appears when this function is called directly.
        if (activeBattle?.state.equals("active", ignoreCase = true)) {
            rows += AccessibleRow("arena_resume_battle", "继续未结束的战斗")
        } else {
            rows += AccessibleRow("farm_arena_choose_tool", "选择出战香具：当前${arenaToolName(state, toolId)}")
            rows += AccessibleRow("farm_arena_choose_medal", "选择主勋章：当前${arenaMedalName(state, medalId)}")
            // At most six opponents with non-blank ids are listed. When no challenges remain they
            // stay listed but are disabled, so they can still be read.
            state.arena.opponents.filter { it.id.isNotBlank() }.take(6).forEach { opponent ->
                val effect = opponent.effectText.trim().takeIf { it.isNotEmpty() }?.let { "，$it" }.orEmpty()
                rows += AccessibleRow(FarmActionPayloadBuilder.arenaStartBattle(opponent.id), "挑战${safe(opponent.name)}，${safe(opponent.opponentTypeName)}，${safe(opponent.difficulty)}，对手香具${safe(opponent.defenseAromaName)}，战力${opponent.defensePower}$effect", enabled = state.arena.remainingChallenges > 0)
            }
        }
        rows += AccessibleRow("farm_back_main", "返回听香物语")
        return rows
    }

    private fun exploreBackgroundMusicRows(enabled: Boolean, volumePercent: Int): List<AccessibleRow> {
        // The volume is clamped the same way as the background music volume.
        val percent = volumePercent.coerceIn(0, 100)
        val state = if (enabled) "已开启" else "已关闭"
        return listOf(
            AccessibleRow("farm_explore_music_toggle", "寻香环境音：$state"),
            AccessibleRow("farm_explore_music_volume_down", "寻香环境音音量降低，当前$percent%"),
            AccessibleRow("farm_explore_music_volume_up", "寻香环境音音量提高，当前$percent%")
        )
    }

    fun arenaToolRows(state: FarmState): List<AccessibleRow> {
        val rows = mutableListOf<AccessibleRow>()
        val currentToolId = state.arena.toolId.ifBlank { state.aromaTools.firstOrNull { it.id.isNotBlank() }?.id ?: "wind_bell" }
        val currentMedalId = state.arena.medalId.ifBlank { "none" }
        rows += AccessibleRow("farm_arena_tool_current", "当前出战香具：${arenaToolName(state, currentToolId)}", enabled = false)
        state.aromaTools.filter { it.id.isNotBlank() }.forEach { tool: FarmAromaTool ->
            val current = if (tool.id.equals(currentToolId, ignoreCase = true)) "，当前已选" else ""
            // The current medal id is passed along, so changing the tool keeps the equipped medal.
            // Negative levels are shown as 0.
            rows += AccessibleRow(FarmActionPayloadBuilder.arenaSetLoadout(tool.id, currentMedalId), "${safe(tool.name)}，强化${tool.level.coerceAtLeast(0)}级，效果：${arenaToolBattleEffectText(tool)}$current")
        }
        rows += AccessibleRow("farm_back_arena", "返回擂台")
        return rows
    }

    fun arenaMedalRows(state: FarmState): List<AccessibleRow> {
        val rows = mutableListOf<AccessibleRow>()
        val currentToolId = state.arena.toolId.ifBlank { state.aromaTools.firstOrNull { it.id.isNotBlank() }?.id ?: "wind_bell" }
        val currentMedalId = state.arena.medalId.ifBlank { "none" }
        rows += AccessibleRow("farm_arena_medal_current", "当前主勋章：${arenaMedalName(state, currentMedalId)}", enabled = false)
        // The "no medal" option keeps the current tool. This check is case-sensitive, while the
        // loop below ignores case.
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

}
