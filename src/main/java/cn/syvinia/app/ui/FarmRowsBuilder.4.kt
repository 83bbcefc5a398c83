package cn.syvinia.app.ui

import cn.syvinia.app.model.FarmExploreEnvelope

object FarmRowsBuilder {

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
        // A tendency needs only to be listed, because tendency options carry no enabled flag here.
        val tendencyId = current.tendencyId.takeIf { id -> setup.tendencyOptions.any { it.id == id } }
            ?: setup.tendencyOptions.firstOrNull()?.id
            ?: ""
        // This uses the same enabled-and-count>0 rule as the start check and the row's enabled
        // flag. Keep the three in step, or the start button could be enabled for a row that is
        // greyed out.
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
        // Order matters: unavailable ids are dropped and duplicates merged before take(2), so
        // neither uses up one of the two slots. For example, ["x","a","a","b"] with "x"
        // unavailable becomes ["a","b"].
        val supportAromaIds = current.supportAromaIds
            .filter { it in availableSupportIds }
            .distinct()
            .take(2)
        // Unlike the other fields, the theme gets no fallback to the first option and becomes
        // empty instead. Only token runs need it, and the start check catches a missing theme
        // there.
        val routeThemeId = current.routeThemeId.takeIf { id ->
            setup.selectableThemes.any { it.id == id && it.selectable }
        }.orEmpty()
        // The token choice is dropped when no token or no extra run is left this hour. The start
        // check then judges the selection on the free path.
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
        val setup = envelope.exploration
        val summary = setup.summary
        val options = setup.loadoutOptions
        // The running-run check comes first, so its message wins over any loadout problem.
        if (setup.currentRun != null || summary.activeRun != null) return false to "当前已有进行中的寻香，请先继续或归返。"
        if (setup.tendencyOptions.none { it.id == selection.tendencyId }) return false to "请选择寻香倾向。"
        if (options.mainAromas.none { it.id == selection.mainAromaId && it.enabled && it.count > 0 }) {
            return false to "请先选择库存中存在的一种主香方。"
        }
        if (options.tools.none { it.id == selection.toolId && it.enabled }) return false to "请选择有效香具。"
        // On the token path the checks run in order: token count, then the hourly extra run, then
        // a lit theme. The free path needs only freeAvailable.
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
        // The selection is corrected before the start state and the rows are built, so both
        // reflect the same fallback choices.
        val selection = normalizeFarmExploreSelection(envelope, current)
        val startState = farmExploreStartState(envelope, selection)

        menu.add(
            AccessibleRow(
                id = "farm_explore_summary",
                title = "当前地图${safe(summary.mapName)}，免费次数${if (summary.freeAvailable) "可用" else "已用"}，寻香令${summary.tokenCount}，香图${summary.atlasDiscovered}/${summary.atlasTotal}",
                isHeader = true,
            ),
        )
        menu.add(
            AccessibleRow(
                id = "farm_explore_use_free",
                title = "次数方式：免费寻香，${if (selection.useToken) "未选择" else "当前已选"}",
                disabledReason = if (summary.freeAvailable) "随机进入当前地图主题" else "当前时辰免费次数已使用",
                enabled = summary.freeAvailable,
            ),
        )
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
        setup.selectableThemes.forEach { option ->
            val selected = if (selection.routeThemeId == option.id) "，当前已选" else "，未选择"
            menu.add(
                AccessibleRow(
                    id = "farm_explore_theme:${option.id}",
                    title = "主题：${safe(option.name)}，地图${safe(option.mapId)}$selected",
                    disabledReason = when {
                        // On free runs every theme row is disabled whatever its own selectable
                        // state, because the server picks the theme.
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
        setup.loadoutOptions.supportAromas.forEach { option ->
            val selected = option.id in selection.supportAromaIds
            // A chosen support aroma stays enabled even when two are already chosen, so it can
            // still be unselected. Unchosen ones are disabled once the limit of two is reached.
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
        // The row id is the start payload built from the corrected selection. When no option
        // exists it may hold empty strings, but the start check then disables the row.
        menu.add(
            AccessibleRow(
                id = FarmActionPayloadBuilder.exploreStartRun(
                    tendencyId = selection.tendencyId,
                    routeThemeId = selection.routeThemeId,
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
}
