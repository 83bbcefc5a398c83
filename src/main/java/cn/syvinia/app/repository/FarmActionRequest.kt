/*
 * Sends one farm game action with the session token to gameChargeApi and parses the unwrapped
 * response into the resulting FarmState. The action code must be non-blank after trimming. Every
 * other field is trimmed too: confirmAction, cropId, landIndex, orderId and taskId go out as
 * strings, while the rest become null when blank. FARM_API_ERROR is the shared message thrown when
 * parsing yields null.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.FarmState

/**
 * Every parameter except infusionMode must be given, so callers pass an empty string for fields an
 * action does not use; infusionMode defaults to empty, which is sent as null.
 */
class FarmActionRequest(
    private val action: String,
    private val repository: SyviniaRepository,
    private val confirmAction: String,
    private val cropId: String,
    private val landIndex: String,
    private val orderId: String,
    private val taskId: String,
    private val recipeId: String,
    private val jobId: String,
    private val visitorOrderId: String,
    private val collectionId: String,
    private val harvestMode: String,
    private val itemType: String,
    private val itemId: String,
    private val needCount: String,
    private val plotIndex: String,
    private val visitorSlot: String,
    private val storyOrderId: String,
    private val collectionCategory: String,
    private val aromaId: String,
    private val toolId: String,
    private val stoneId: String,
    private val opponentId: String,
    private val strategy: String,
    private val medalId: String,
    private val battleId: String,
    private val skillId: String,
    private val turnToken: String,
    private val infusionMode: String = ""
) {
    suspend fun run(): FarmState = with(repository) {
        val actionCode = action.trim()
        // error() throws IllegalStateException, so a blank action stops here before any token is
        // requested.
        if (actionCode.isBlank()) error("请输入有效请求。")
        // The action id is derived from the trimmed action, so the same action always maps
        // through farmActionId.
        val response = gameChargeApi.farmAction(
            token = requireToken(),
            actionId = farmActionId(actionCode),
            action = actionCode,
            confirmAction = confirmAction.trim(),
            cropId = cropId.trim(),
            landIndex = landIndex.trim(),
            orderId = orderId.trim(),
            taskId = taskId.trim(),
            recipeId = recipeId.trim().ifBlank { null },
            jobId = jobId.trim().ifBlank { null },
            visitorOrderId = visitorOrderId.trim().ifBlank { null },
            collectionId = collectionId.trim().ifBlank { null },
            harvestMode = harvestMode.trim().ifBlank { null },
            itemType = itemType.trim().ifBlank { null },
            itemId = itemId.trim().ifBlank { null },
            needCount = needCount.trim().ifBlank { null },
            plotIndex = plotIndex.trim().ifBlank { null },
            visitorSlot = visitorSlot.trim().ifBlank { null },
            storyOrderId = storyOrderId.trim().ifBlank { null },
            collectionCategory = collectionCategory.trim().ifBlank { null },
            aromaId = aromaId.trim().ifBlank { null },
            toolId = toolId.trim().ifBlank { null },
            stoneId = stoneId.trim().ifBlank { null },
            opponentId = opponentId.trim().ifBlank { null },
            strategy = strategy.trim().ifBlank { null },
            medalId = medalId.trim().ifBlank { null },
            battleId = battleId.trim().ifBlank { null },
            skillId = skillId.trim().ifBlank { null },
            turnToken = turnToken.trim().ifBlank { null },
            infusionMode = infusionMode.trim().ifBlank { null }
        )
        // A null parse result becomes a thrown error, so callers never receive a null state.
        parseObject(unwrapDataOrThrow(response), FarmState::class.java) ?: error(FARM_API_ERROR)
    }
}
