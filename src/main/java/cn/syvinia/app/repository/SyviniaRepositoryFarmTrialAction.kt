/*
 * Sends a farm trial action with the token and returns the parsed trial result, throwing on a
 * blank action or an unparsable reply.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.FarmTrialResult

internal suspend fun SyviniaRepository.runFarmTrialAction(action: String, difficulty: String, battleId: String, skillId: String, turnToken: String): FarmTrialResult {
    val safeAction = action.trim().ifBlank { throw IllegalStateException("请输入有效请求。") }
    // The action text itself is the key passed to farmActionId, and a blank difficulty, battleId,
    // skillId or turnToken is passed as null.
    val obj = gameChargeApi.farmTrialAction(
        token = requireToken(),
        actionId = farmActionId(safeAction),
        action = safeAction,
        difficulty = difficulty.trim().takeIf { it.isNotBlank() },
        battleId = battleId.trim().takeIf { it.isNotBlank() },
        skillId = skillId.trim().takeIf { it.isNotBlank() },
        turnToken = turnToken.trim().takeIf { it.isNotBlank() },
    )
    return parseObject(unwrapDataOrThrow(obj), FarmTrialResult::class.java) ?: throw IllegalStateException(FARM_API_ERROR)
}
