package cn.syvinia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import cn.syvinia.app.BuildConfig
import cn.syvinia.app.model.CheckInResult
import cn.syvinia.app.model.FarmAudioCueCatalog
import cn.syvinia.app.model.FarmEntry
import cn.syvinia.app.model.FarmExploreEnvelope
import cn.syvinia.app.model.FarmLeaderboard
import cn.syvinia.app.model.FarmMailClaimResult
import cn.syvinia.app.model.FarmMailDeleteResult
import cn.syvinia.app.model.FarmMailDetail
import cn.syvinia.app.model.FarmMailList
import cn.syvinia.app.model.FarmMailSummary
import cn.syvinia.app.model.FarmState
import cn.syvinia.app.model.FarmTrialResult
import cn.syvinia.app.model.FinanceLiveResult
import cn.syvinia.app.model.FiveSingPlay
import cn.syvinia.app.model.FiveSingSearchPage
import cn.syvinia.app.model.ItingwaDetail
import cn.syvinia.app.model.ItingwaSearchPage
import cn.syvinia.app.model.LoginResult
import cn.syvinia.app.model.LosslessSoundDetail
import cn.syvinia.app.model.LosslessSoundSearchPage
import cn.syvinia.app.model.Member
import cn.syvinia.app.model.MemberMailList
import cn.syvinia.app.model.MemberMailSummary
import cn.syvinia.app.model.ProgramDetail
import cn.syvinia.app.model.RechargeOrder
import cn.syvinia.app.model.RechargePackage
import cn.syvinia.app.model.RechargePackageList
import cn.syvinia.app.model.RechargeStatus
import cn.syvinia.app.model.StockAnnouncementResult
import cn.syvinia.app.model.StockBoards
import cn.syvinia.app.model.StockGubaDetail
import cn.syvinia.app.model.StockGubaListResult
import cn.syvinia.app.model.StockHistoryResult
import cn.syvinia.app.model.StockIndicesResult
import cn.syvinia.app.model.StockPickerPresetResult
import cn.syvinia.app.model.StockPickerResult
import cn.syvinia.app.model.StockPickerTemplatePage
import cn.syvinia.app.model.StockPickerTemplateSaveResult
import cn.syvinia.app.model.StockQuote
import cn.syvinia.app.model.StockRankResult
import cn.syvinia.app.model.TcmSearchPage
import cn.syvinia.app.model.VoiceBusProgramPage
import cn.syvinia.app.model.WenChatMessage
import cn.syvinia.app.model.WenResult
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.VoiceBusRepository
import cn.syvinia.app.repository.SyviniaRepository
import cn.syvinia.app.storage.WenConversationStore

/**
 * Holds one SyviniaRepository and one VoiceBusRepository for the ViewModel's lifetime. Almost
 * every method hands its arguments unchanged to one of them and returns its AppResult.
 */
class MainViewModel(application: Application) : AndroidViewModel(application), AssessmentReportGateway {
    /**
     * Blank entries are dropped from the comma-separated mirror list. For example, " a, ,b,"
     * becomes ["a", "b"], and an empty setting gives an empty list rather than [""]. The install
     * UUID is created on first use and reused after that.
     */
    private val repository = SyviniaRepository(
        authStore = SecureAuthStore(application),
        installUuid = AppPreferenceStore(application).getOrCreateInstallUuid(),
        frontendOrigin = BuildConfig.WORK_MANAGER_FRONTEND_ORIGIN,
        baseUrl = BuildConfig.SYVINIA_API_BASE_URL,
        sdkVersion = BuildConfig.VERSION_NAME,
        financePublicMirrors = BuildConfig.SYVINIA_FINANCE_PUBLIC_MIRRORS
            .split(',')
            .map { it.trim() }
            .filter { it.isNotEmpty() }
    )

    /**
     * This must be declared after repository, because Kotlin runs property initializers in order
     * and this one reads repository's client, lock and auth function. Voice-bus calls therefore
     * share one HTTP client, one lock and one sign-in path with every other request.
     */
    private val voiceBusRepository = VoiceBusRepository(
        httpClient = repository.httpClient,
        repositoryLock = repository.repositoryLock,
        ensureAuthenticated = repository::ensureAuthenticated
    )
    /**
     * Stores conversation history on the device, keyed by member id.
     */
    private val wenConversationStore = WenConversationStore(application)

    suspend fun updateMemberNickname(nickname: String): AppResult<Member> = repository.updateMemberNickname(nickname)

    suspend fun checkIn(): AppResult<CheckInResult> = repository.checkIn()

    suspend fun payPackages(): AppResult<List<RechargePackage>> = repository.payPackages()

    suspend fun payPackageList(): AppResult<RechargePackageList> = repository.payPackageList()

    suspend fun payCreate(packageId: String, payType: String): AppResult<RechargeOrder> = repository.payCreate(packageId, payType)

    suspend fun payStatus(orderNo: String): AppResult<RechargeStatus> = repository.payStatus(orderNo)

    suspend fun payOrders(): AppResult<List<RechargeOrder>> = repository.payOrders()

    suspend fun register(
        username: String,
        password: String,
        password2: String,
        nickname: String,
        registerChallengeId: String
    ): AppResult<LoginResult> {
        return repository.register(username, password, password2, nickname, registerChallengeId)
    }

    suspend fun wen(question: String, context: String): AppResult<WenResult> = repository.wen(question, context)

    /**
     * Conversations are stored per member id. With no member id, nothing is read and the list is
     * empty.
     */
    fun wenMessages(): List<WenChatMessage> {
        return repository.getMemberId()?.let { wenConversationStore.load(it) }.orEmpty()
    }

    /**
     * With no member id, this does nothing and the messages are not written.
     */
    fun saveWenMessages(messages: List<WenChatMessage>) {
        repository.getMemberId()?.let {
            wenConversationStore.save(it, messages)
        }
    }

    /**
     * Returns the list left after removal, or an empty list when there is no member id.
     */
    fun removeWenMessage(messageId: String): List<WenChatMessage> {
        return repository.getMemberId()?.let { wenConversationStore.remove(it, messageId) }.orEmpty()
    }

    /**
     * Removes every id in the set in one call and returns what remains. With no member id, nothing
     * is removed and the result is empty.
     */
    fun removeWenMessages(messageIds: Set<String>): List<WenChatMessage> {
        return repository.getMemberId()?.let { wenConversationStore.remove(it, messageIds) }.orEmpty()
    }

    /**
     * With no member id, no stored conversation is touched.
     */
    fun clearWenMessages() {
        repository.getMemberId()?.let(wenConversationStore::clear)
    }

    suspend fun voiceBusProgramList(type: String, page: Int): AppResult<VoiceBusProgramPage> {
        return voiceBusRepository.programList(type, page)
    }

    suspend fun voiceBusSearch(query: String, page: Int): AppResult<VoiceBusProgramPage> {
        return voiceBusRepository.search(query, page)
    }

    suspend fun voiceBusProgramDetail(programId: String): AppResult<ProgramDetail> {
        return voiceBusRepository.programDetail(programId)
    }

    suspend fun itingwaSearch(query: String, page: Int): AppResult<ItingwaSearchPage> {
        return repository.itingwaSearch(query, page)
    }

    suspend fun itingwaDetail(id: String): AppResult<ItingwaDetail> {
        return repository.itingwaDetail(id)
    }

    suspend fun fiveSingSearch(query: String, type: String, page: Int): AppResult<FiveSingSearchPage> {
        return repository.fiveSingSearch(query, type, page)
    }

    suspend fun fiveSingPlay(id: String, type: String): AppResult<FiveSingPlay> {
        return repository.fiveSingPlay(id, type)
    }

    suspend fun losslessSoundSearch(query: String, page: Int): AppResult<LosslessSoundSearchPage> {
        return repository.losslessSoundSearch(query, page)
    }

    suspend fun losslessSoundDetail(id: String, detailUrl: String): AppResult<LosslessSoundDetail> {
        return repository.losslessSoundDetail(id, detailUrl)
    }

    suspend fun tcmSearch(type: String, query: String, page: Int): AppResult<TcmSearchPage> {
        return repository.tcmSearch(type, query, page)
    }

    suspend fun stockQuote(query: String): AppResult<StockQuote> = repository.stockQuote(query)

    /**
     * By default this asks for 60 entries with empty start and end dates. The empty strings are
     * passed through as they are.
     */
    suspend fun stockHistory(query: String, limit: Int = 60, startDate: String = "", endDate: String = ""): AppResult<StockHistoryResult> {
        return repository.stockHistory(query, limit, startDate, endDate)
    }

    suspend fun stockBoards(query: String): AppResult<StockBoards> = repository.stockBoards(query)

    suspend fun stockAnnouncements(query: String, page: Int): AppResult<StockAnnouncementResult> {
        return repository.stockAnnouncements(query, page)
    }

    suspend fun stockGubaList(query: String, page: Int): AppResult<StockGubaListResult> {
        return repository.stockGubaList(query, page)
    }

    suspend fun stockGubaDetail(id: String, code: String): AppResult<StockGubaDetail> {
        return repository.stockGubaDetail(id, code)
    }

    suspend fun stockRank(type: String, page: Int = 1, size: Int = 20): AppResult<StockRankResult> {
        return repository.stockRank(type, page, size)
    }

    suspend fun stockIndices(forceRefresh: Boolean = false): AppResult<StockIndicesResult> {
        return repository.stockIndices(forceRefresh)
    }

    /**
     * Defaults are page 1, size 20, withAi on, confirmCharge off and no conditions. The caller
     * must set confirmCharge to true itself.
     */
    suspend fun stockPicker(
        mode: String,
        page: Int = 1,
        size: Int = 20,
        withAi: Boolean = true,
        confirmCharge: Boolean = false,
        conditions: Map<String, String> = emptyMap()
    ): AppResult<StockPickerResult> {
        return repository.stockPicker(mode, page, size, withAi, confirmCharge, conditions)
    }

    suspend fun stockPickerPresets(): AppResult<StockPickerPresetResult> = repository.stockPickerPresets()

    suspend fun stockPickerTemplates(): AppResult<StockPickerTemplatePage> = repository.stockPickerTemplates()

    suspend fun stockPickerTemplateSave(name: String, conditions: Map<String, String>): AppResult<StockPickerTemplateSaveResult> {
        return repository.stockPickerTemplateSave(name, conditions)
    }

    suspend fun stockPickerTemplateDelete(templateId: String): AppResult<StockPickerTemplatePage> {
        return repository.stockPickerTemplateDelete(templateId)
    }

    /**
     * An empty sinceId and forceRefresh false are the defaults. All four values reach the
     * repository unchanged.
     */
    suspend fun financeLive(page: Int = 1, size: Int = 20, sinceId: String = "", forceRefresh: Boolean = false): AppResult<FinanceLiveResult> {
        return repository.financeLive(page, size, sinceId, forceRefresh)
    }

    suspend fun farmEntry(): AppResult<FarmEntry> = repository.farmEntry()

    suspend fun farmState(): AppResult<FarmState> = repository.farmState()

    suspend fun farmAudioCues(): AppResult<FarmAudioCueCatalog> = repository.farmAudioCues()

    suspend fun farmExploreEntry(): AppResult<FarmExploreEnvelope> = repository.farmExploreEntry()

    suspend fun farmExploreState(): AppResult<FarmExploreEnvelope> = repository.farmExploreState()

    /**
     * Every optional argument defaults to an empty string, and stepNo to 0. Callers name only the
     * fields their action uses.
     */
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
        confirmAction: String = ""
    ): AppResult<FarmExploreEnvelope> {
        // The arguments are positional and every one except stepNo is a String. If the order
        // drifts from the repository signature, this still compiles but passes values into the
        // wrong slots.
        return repository.farmExploreAction(
            action, actionId, runId, stepNo, nodeToken, tendencyId, routeThemeId, mainAromaId,
            supportAromaIds, useToken, choiceId, skillId, turnToken, rewardId, aromaId, toolId,
            lootId, replaceLootId, confirmAction
        )
    }

    /**
     * confirmReset is false unless the caller sets it.
     */
    suspend fun farmNewGame(confirmReset: Boolean = false): AppResult<FarmState> = repository.farmNewGame(confirmReset)

    /**
     * As with farmExploreAction, all optional arguments default to an empty string. Only those
     * named by the caller carry values.
     */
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
        confirmAction: String = ""
    ): AppResult<FarmState> {
        // The arguments are positional and nearly all are Strings, so any reordering here or in
        // the repository signature still compiles but sends values under the wrong names.
        return repository.farmAction(
            action, cropId, landIndex, orderId, taskId, recipeId, jobId, visitorOrderId,
            collectionId, harvestMode, itemType, itemId, needCount, plotIndex, visitorSlot,
            storyOrderId, collectionCategory, aromaId, toolId, stoneId, opponentId, strategy,
            medalId, battleId, skillId, turnToken, confirmAction
        )
    }

    suspend fun farmTrialEntry(): AppResult<FarmTrialResult> = repository.farmTrialEntry()

    suspend fun farmTrialState(): AppResult<FarmTrialResult> = repository.farmTrialState()

    /**
     * The difficulty, battle, skill and turn fields default to empty strings. They are passed
     * positionally, in this order.
     */
    suspend fun farmTrialAction(
        action: String,
        difficulty: String = "",
        battleId: String = "",
        skillId: String = "",
        turnToken: String = ""
    ): AppResult<FarmTrialResult> {
        return repository.farmTrialAction(action, difficulty, battleId, skillId, turnToken)
    }

    suspend fun farmGiftCode(code: String): AppResult<FarmState> = repository.farmGiftCode(code)

    suspend fun farmExchangePoints(points: Int): AppResult<FarmState> = repository.farmExchangePoints(points)

    suspend fun farmLeaderboard(limit: Int = 20): AppResult<FarmLeaderboard> = repository.farmLeaderboard(limit)

    /**
     * Defaults are page 1 and filter "all".
     */
    suspend fun farmMailList(page: Int = 1, filter: String = "all"): AppResult<FarmMailList> = repository.farmMailList(page, filter)

    suspend fun farmMailSummary(): AppResult<FarmMailSummary> = repository.farmMailSummary()

    suspend fun farmMailOpen(mailId: Int): AppResult<FarmMailDetail> = repository.farmMailOpen(mailId)

    suspend fun farmMailClaim(mailId: Int): AppResult<FarmMailClaimResult> = repository.farmMailClaim(mailId)

    suspend fun farmMailClaimAll(): AppResult<FarmMailClaimResult> = repository.farmMailClaimAll()

    suspend fun farmMailDelete(mailId: Int): AppResult<FarmMailDeleteResult> = repository.farmMailDelete(mailId)

    suspend fun memberMailSummary(): AppResult<MemberMailSummary> = repository.memberMailSummary()

    /**
     * Defaults are page 1 and filter "all", the same as the farm mail list.
     */
    suspend fun memberMailList(page: Int = 1, filter: String = "all"): AppResult<MemberMailList> = repository.memberMailList(page, filter)

}
