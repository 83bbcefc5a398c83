/*
 * Sends one farm explore action to the game API with the caller's token and returns the parsed
 * explore envelope. Input is normalized first: text is trimmed, optional fields become null when
 * blank, and the step number is clamped at zero. The reply is unwrapped and parsed, and a null
 * parse is raised as an error.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.FarmExploreEnvelope

internal suspend fun SyviniaRepository.runFarmExplore(
    action: String,
    actionId: String,
    runId: String,
    stepNo: Int,
    nodeToken: String,
    tendencyId: String,
    routeThemeId: String,
    mainAromaId: String,
    supportAromaIds: String,
    useToken: String,
    choiceId: String,
    skillId: String,
    turnToken: String,
    rewardId: String,
    aromaId: String,
    toolId: String,
    lootId: String,
    replaceLootId: String,
    confirmAction: String,
): FarmExploreEnvelope {
    val safeAction = action.trim().ifBlank { throw IllegalStateException("寻香动作不能为空。") }
    // A caller-supplied action ID is reused as given, and only a blank one gets a new ID from
    // farmActionId, keyed as explore_ plus the action, so action move gives explore_move.
    val id = actionId.trim().ifBlank { farmActionId("explore_$safeAction") }
    // runId, nodeToken and confirmAction are sent trimmed even when empty, unlike the optional
    // fields that become null; a stepNo of -3 is sent as "0".
    val obj = gameChargeApi.farmExploreAction(
        token = requireToken(),
        actionId = id,
        action = safeAction,
        runId = runId.trim(),
        stepNo = stepNo.coerceAtLeast(0).toString(),
        nodeToken = nodeToken.trim(),
        tendencyId = tendencyId.trim().takeIf { it.isNotBlank() },
        routeThemeId = routeThemeId.trim().takeIf { it.isNotBlank() },
        mainAromaId = mainAromaId.trim().takeIf { it.isNotBlank() },
        supportAromaIds = supportAromaIds.trim().takeIf { it.isNotBlank() },
        useToken = useToken.trim().takeIf { it.isNotBlank() },
        choiceId = choiceId.trim().takeIf { it.isNotBlank() },
        skillId = skillId.trim().takeIf { it.isNotBlank() },
        turnToken = turnToken.trim().takeIf { it.isNotBlank() },
        rewardId = rewardId.trim().takeIf { it.isNotBlank() },
        aromaId = aromaId.trim().takeIf { it.isNotBlank() },
        toolId = toolId.trim().takeIf { it.isNotBlank() },
        lootId = lootId.trim().takeIf { it.isNotBlank() },
        replaceLootId = replaceLootId.trim().takeIf { it.isNotBlank() },
        confirmAction = confirmAction.trim(),
    )
    return parseObject(unwrapDataOrThrow(obj), FarmExploreEnvelope::class.java)
        ?: throw IllegalStateException(FARM_API_ERROR)
}
