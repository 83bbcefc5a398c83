package cn.syvinia.app.ui

import cn.syvinia.app.model.FarmAromaTool
import cn.syvinia.app.model.FarmInventoryItem
import cn.syvinia.app.model.FarmMedal
import cn.syvinia.app.model.FarmState
import cn.syvinia.app.model.FarmToolItem

// Private helpers that pick the first usable material, build status and effect
// texts, build the accessible rows for medals and music, and rewrite display names.
object FarmRowsBuilder {
    // === 页面文案 ===
    private fun firstMaterial(state: FarmState): Pair<String, FarmInventoryItem>? {
        // Crops are checked before processed goods, then aromas; null when none has a non-blank id
        // and a positive count.
        state.crops.firstOrNull { it.id.isNotBlank() && it.count > 0 }?.let { return "crop" to it }
        state.processed.firstOrNull { it.id.isNotBlank() && it.count > 0 }?.let { return "processed" to it }
        state.aromas.firstOrNull { it.id.isNotBlank() && it.count > 0 }?.let { return "aroma" to it }
        return null
    }

    private fun firstAroma(state: FarmState): FarmInventoryItem? =
        state.aromas.firstOrNull { it.id.isNotBlank() && it.count > 0 }

    /**
     * Supplied text wins; otherwise max is at least 1 and energy is clamped into 0..max, so energy
     * 12 with max 10 shows "10/10" and max 0 shows "0/1".
     */
    private fun energyText(state: FarmState): String =
        state.fieldEnergyText.trim().takeIf { it.isNotBlank() }?.let(::copyText)
            ?: "${state.fieldEnergy.coerceIn(0, state.fieldEnergyMax.coerceAtLeast(1))}/${state.fieldEnergyMax.coerceAtLeast(1)}"

    private fun harvestModeName(state: FarmState): String =
        state.harvestModeName.trim().takeIf { it.isNotBlank() }?.let(::copyText)
            ?: when (state.harvestMode.trim().lowercase()) {
                "seed" -> "留种"
                "aroma" -> "闻香"
                else -> "稳收"
            }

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

    /**
     * Items with count 0 or less are dropped; if none remain, emptyText is returned.
     */
    private fun inventoryText(items: List<FarmInventoryItem>, emptyText: String): String =
        items.filter { it.count > 0 }
            .joinToString("，") { "${safe(it.name)}${it.count}个" }
            .ifBlank { emptyText }

    private fun strengthenRateText(tool: FarmAromaTool, stone: FarmToolItem): String {
        // The target is clamped to 1..maxLevel (maxLevel at least 1), so a tool already at max is
        // priced at its own level.
        val targetLevel = (tool.level + 1).coerceIn(1, tool.maxLevel.coerceAtLeast(1))
        // A non-numeric stone id counts as 0 and gets the default table.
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
     * Rates are in per-mille: 350 shows as "35%", 5 as "0.5%". Stone 5 uses the higher table; any
     * other or non-numeric stone id uses the lower one.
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

    private fun medalStatusRow(medal: FarmMedal): AccessibleRow {
        val maxLevel = medal.maxLevel.coerceAtLeast(1)
        val needCount = medal.needCount.coerceAtLeast(0)
        val fragmentCount = medal.fragmentCount.coerceAtLeast(0)
        val status = when {
            // Full level is checked first, so a maxed medal never shows 可升级 even if canUpgrade is
            // set.
            medal.level >= maxLevel -> "已满级"
            medal.canUpgrade -> "可升级"
            else -> "徽记不足"
        }
        return AccessibleRow(
            "farm_medal_${medal.id}",
            "香境勋章：${safe(medal.name)}，当前${medal.level.coerceAtLeast(0)}级，最高${maxLevel}级，${safe(medal.fragmentName)}$fragmentCount/$needCount，${safe(medal.effectText)}，$status",
            null,
            false,
        )
    }

    private fun battleBackgroundMusicRows(enabled: Boolean, volumePercent: Int): List<AccessibleRow> {
        val normalizedVolume = volumePercent.coerceIn(0, 100)
        val toggleState = if (enabled) "已开启" else "已关闭"
        return listOf(
            AccessibleRow("farm_battle_music_toggle", "战斗背景音乐，$toggleState"),
            AccessibleRow("farm_battle_music_volume_down", "战斗音乐音量降低，当前$normalizedVolume%"),
            AccessibleRow("farm_battle_music_volume_up", "战斗音乐音量提高，当前$normalizedVolume%"),
        )
    }

    private fun arenaToolName(state: FarmState, toolId: String): String =
        state.aromaTools.firstOrNull { it.id.equals(toolId, true) }?.name?.takeIf { it.isNotBlank() }
            ?: when (toolId.trim().lowercase()) {
                "herb_box" -> "百草匣"
                "dew_bottle" -> "凝露瓶"
                "origin_stove" -> "归元炉"
                else -> "听风铃"
            }

    private fun arenaMedalName(state: FarmState, medalId: String): String =
        if (medalId.equals("none", true)) "不携带"
        else state.medals.firstOrNull { it.id.equals(medalId, true) }?.name?.takeIf { it.isNotBlank() }
            ?: when (medalId.trim().lowercase()) {
                "xiang_field" -> "香田勋章"
                "workshop" -> "工坊勋章"
                "orders" -> "来客订单勋章"
                else -> "擂台勋章"
            }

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

    private fun arenaMedalBattleEffectText(medal: FarmMedal?): String {
        val text = medal?.battleEffectText?.trim().orEmpty()
        if (text.isNotEmpty()) return text
        // A null medal gives the no-effect text.
        return when (medal?.id?.trim()?.lowercase()) {
            "arena" -> "擂台勋章：每3次行动追加伤害，适合主动进攻。"
            "xiang_field" -> "香田勋章：第3、6、9回合恢复生命，适合拖回合稳住血量。"
            "workshop" -> "工坊勋章：提高强技效果，适合依靠强技翻盘。"
            "orders" -> "来客订单勋章：低血时获得护盾，适合防止被一波击败。"
            else -> "不触发额外战斗特效。"
        }
    }

    private fun farmBattleSkillLabel(skillId: String): String =
        when (skillId) {
            "skill_one" -> "技能1："
            "skill_two" -> "技能2："
            "strong_skill" -> "技能3："
            else -> ""
        }

    /**
     * A name that is blank after rewriting shows as 未命名.
     */
    private fun safe(value: String): String = copyText(value).ifBlank { "未命名" }

    /**
     * Replacements are plain substring swaps run in order, so each one sees the output of the
     * earlier ones.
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
