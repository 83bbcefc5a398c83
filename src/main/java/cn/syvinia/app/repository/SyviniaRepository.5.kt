package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.FarmEntry
import cn.syvinia.app.model.FarmExploreEnvelope
import cn.syvinia.app.model.FarmState
import cn.syvinia.app.model.FinanceLiveResult
import cn.syvinia.app.model.StockPickerTemplatePage
import com.google.gson.JsonElement

class SyviniaRepository(
    private val authSessionStore: AuthSessionStore,
) {
    /**
     * Each client gets a lambda rather than a token value, so the current session is read whenever
     * the lambda is invoked, not once at construction.
     */
    private val api = SyviniaApiService.getInstance { authSessionStore.readSession()?.token }
    /** 小游戏接口：农场与探险的读取和操作 */
    private val gameApi = SyviniaApiService.forGame { authSessionStore.readSession()?.token }
    /** 休闲小游戏专用 */
    private val gameChargeApi = SyviniaApiService.forGameChargeOnly { authSessionStore.readSession()?.token }
    /**
     * One message is shared by every farm and explore parse failure, so the caller cannot tell
     * from the message which endpoint failed.
     */
    private val FARM_API_ERROR = "农场数据返回异常"

    /** 删除股票选择器模板（须带登录 token） */
    suspend fun stockPickerTemplateDelete(templateId: String): AppResult<StockPickerTemplatePage> = call {
        StockResponseParser.pickerTemplates(api.stockPickerTemplateDelete(token = requireToken(), templateId = templateId))
    }

    /**
     * 金融快讯。
     * 下拉刷新时传 `forceRefresh=true` 强制重新拉。
     */
    suspend fun financeLive(
        page: Int = 1,
        size: Int = 20,
        sinceId: String = "",
        forceRefresh: Boolean = false,
    ): AppResult<FinanceLiveResult> = call {
        // Arguments are normalised before sending. Page 0 becomes 1, size 100 becomes 50 and size
        // 0 becomes 1. A blank or whitespace-only sinceId is sent as null, and forceRefresh is
        // sent as 1 or 0.
        FinanceLiveResponseParser.parse(
            api.financeLive(
                page = page.coerceAtLeast(1),
                size = size.coerceIn(1, 50),
                sinceId = sinceId.trim().ifBlank { null },
                forceRefresh = if (forceRefresh) 1 else 0,
            ),
        )
    }

    suspend fun farmEntry(): AppResult<FarmEntry> = call {
        // A null result from parseObject becomes an IllegalStateException, so the lambda never
        // yields a null FarmEntry.
        val data = gameApi.farmEntry(token = requireToken()).unwrapDataOrThrow()
        data.parseObject(FarmEntry::class.java) ?: throw IllegalStateException(FARM_API_ERROR)
    }

    suspend fun farmState(): AppResult<FarmState> = call {
        val data = gameApi.farmState(token = requireToken()).unwrapDataOrThrow()
        data.parseObject(FarmState::class.java) ?: throw IllegalStateException(FARM_API_ERROR)
    }

    suspend fun farmExploreEntry(): AppResult<FarmExploreEnvelope> = call {
        val data = gameApi.farmExploreEntry(token = requireToken()).unwrapDataOrThrow()
        data.parseObject(FarmExploreEnvelope::class.java) ?: throw IllegalStateException(FARM_API_ERROR)
    }

    suspend fun farmExploreState(): AppResult<FarmExploreEnvelope> = call {
        val data = gameApi.farmExploreState(token = requireToken()).unwrapDataOrThrow()
        data.parseObject(FarmExploreEnvelope::class.java) ?: throw IllegalStateException(FARM_API_ERROR)
    }

    suspend fun farmExploreAction(
        action: String,
        actionId: String = "",
        runId: String = "",
        stepNo: Int = 0,
        nodeToken: String = "",
        tendencyId: String = "",
        routeThemeId: String = "",
        mainAromaId: String = "",
        supportAromaIds: String = "",
        useToken: String = "",
        choiceId: String = "",
        skillId: String = "",
        turnToken: String = "",
        rewardId: String = "",
        aromaId: String = "",
        toolId: String = "",
        lootId: String = "",
        replaceLootId: String = "",
        confirmAction: String = "",
    ): AppResult<FarmExploreEnvelope> = call {
        // An empty string default means "not set", so every blank argument is passed as null.
        // stepNo counts as set only when it is above 0, so 0 or negative becomes null. action is
        // always passed through unchanged.
        val data = gameApi.farmExploreAction(
            token = requireToken(),
            action = action,
            actionId = actionId.ifBlank { null },
            runId = runId.ifBlank { null },
            stepNo = stepNo.takeIf { it > 0 },
            nodeToken = nodeToken.ifBlank { null },
            tendencyId = tendencyId.ifBlank { null },
            routeThemeId = routeThemeId.ifBlank { null },
            mainAromaId = mainAromaId.ifBlank { null },
            supportAromaIds = supportAromaIds.ifBlank { null },
            useToken = useToken.ifBlank { null },
            choiceId = choiceId.ifBlank { null },
            skillId = skillId.ifBlank { null },
            turnToken = turnToken.ifBlank { null },
            rewardId = rewardId.ifBlank { null },
            aromaId = aromaId.ifBlank { null },
            toolId = toolId.ifBlank { null },
            lootId = lootId.ifBlank { null },
            replaceLootId = replaceLootId.ifBlank { null },
            confirmAction = confirmAction.ifBlank { null },
        ).unwrapDataOrThrow()
        // The action endpoint returns the same envelope type as the entry and state endpoints, so
        // one parse path serves all three.
        data.parseObject(FarmExploreEnvelope::class.java) ?: throw IllegalStateException(FARM_API_ERROR)
    }

    suspend fun farmNewGame(confirmReset: Boolean = false): AppResult<FarmState> = call {
        // This goes through gameChargeApi, not gameApi. Unlike farmAction, an unconfirmed reset
        // sends an empty string rather than null for confirmAction.
        val data = gameChargeApi.farmNewGame(
            token = requireToken(),
            confirmAction = if (confirmReset) "1" else "",
        ).unwrapDataOrThrow()
        data.parseObject(FarmState::class.java) ?: throw IllegalStateException(FARM_API_ERROR)
    }

    suspend fun farmAction(
        action: String,
        cropId: String = "",
        landIndex: String = "",
        orderId: String = "",
        taskId: String = "",
        recipeId: String = "",
        jobId: String = "",
        visitorOrderId: String = "",
        collectionId: String = "",
        harvestMode: String = "",
        itemType: String = "",
        itemId: String = "",
        needCount: String = "",
        plotIndex: String = "",
        visitorSlot: String = "",
        storyOrderId: String = "",
        collectionCategory: String = "",
        aromaId: String = "",
        toolId: String = "",
        stoneId: String = "",
        opponentId: String = "",
        strategy: String = "",
        medalId: String = "",
        battleId: String = "",
        skillId: String = "",
        turnToken: String = "",
        confirmAction: String = "",
    ): AppResult<FarmState> = call {
        // All identifiers, including landIndex and needCount, are strings, and blank ones are
        // passed as null. Only action is passed through unchanged.
        val data = gameApi.farmAction(
            token = requireToken(),
            action = action,
            cropId = cropId.ifBlank { null },
            landIndex = landIndex.ifBlank { null },
            orderId = orderId.ifBlank { null },
            taskId = taskId.ifBlank { null },
            recipeId = recipeId.ifBlank { null },
            jobId = jobId.ifBlank { null },
            visitorOrderId = visitorOrderId.ifBlank { null },
            collectionId = collectionId.ifBlank { null },
            harvestMode = harvestMode.ifBlank { null },
            itemType = itemType.ifBlank { null },
            itemId = itemId.ifBlank { null },
            needCount = needCount.ifBlank { null },
            plotIndex = plotIndex.ifBlank { null },
            visitorSlot = visitorSlot.ifBlank { null },
            storyOrderId = storyOrderId.ifBlank { null },
            collectionCategory = collectionCategory.ifBlank { null },
            aromaId = aromaId.ifBlank { null },
            toolId = toolId.ifBlank { null },
            stoneId = stoneId.ifBlank { null },
            opponentId = opponentId.ifBlank { null },
            strategy = strategy.ifBlank { null },
            medalId = medalId.ifBlank { null },
            battleId = battleId.ifBlank { null },
            skillId = skillId.ifBlank { null },
            turnToken = turnToken.ifBlank { null },
            confirmAction = confirmAction.ifBlank { null },
        ).unwrapDataOrThrow()
        data.parseObject(FarmState::class.java) ?: throw IllegalStateException(FARM_API_ERROR)
    }
}
