/*
 * Gives the UI one place to reach this app's remote services and local stores. Most suspend
 * functions forward their arguments to a repository and return its AppResult untouched. A smaller
 * set adds its own logic: radio and TV lookups that fall back to or refill local caches, a
 * parallel TV refresh capped by a semaphore, time-limited search calls, a job draft merge that
 * rechecks approval on the public list, and email code flows run in viewModelScope that report
 * through a buffered channel. Shared state includes the login busy flag, the two email flags and
 * an in-memory scale list, which by-id lookups can read only after assessmentScales has succeeded
 * once.
 */
package cn.syvinia.app.ui

import android.app.Application
import android.net.Uri
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cn.syvinia.app.model.AibaseDailyArticle
import cn.syvinia.app.model.AibaseDailyListResult
import cn.syvinia.app.model.AimangAuth
import cn.syvinia.app.model.AimangBoard
import cn.syvinia.app.model.AimangPost
import cn.syvinia.app.model.AimangThread
import cn.syvinia.app.model.AimangThreadDetail
import cn.syvinia.app.model.AimangThreadPage
import cn.syvinia.app.model.Announcement
import cn.syvinia.app.model.ApiBrailleData
import cn.syvinia.app.model.ApiClothingData
import cn.syvinia.app.model.ArticleDetail
import cn.syvinia.app.model.ArticleSummary
import cn.syvinia.app.model.AssessmentActionResult
import cn.syvinia.app.model.AssessmentParentAnswers
import cn.syvinia.app.model.AssessmentQuestionSet
import cn.syvinia.app.model.AssessmentRecordDetail
import cn.syvinia.app.model.AssessmentRecordSummary
import cn.syvinia.app.model.AssessmentReportConfirmation
import cn.syvinia.app.model.AssessmentReportResult
import cn.syvinia.app.model.AssessmentResult
import cn.syvinia.app.model.AssessmentScale
import cn.syvinia.app.model.AssessmentShareResult
import cn.syvinia.app.model.AssessmentStatus
import cn.syvinia.app.model.AssessmentWenAnswer
import cn.syvinia.app.model.AssessmentWenPrepared
import cn.syvinia.app.model.BaoyiAuth
import cn.syvinia.app.model.BaoyiBoard
import cn.syvinia.app.model.BaoyiMember
import cn.syvinia.app.model.BaoyiPostFloor
import cn.syvinia.app.model.BaoyiThread
import cn.syvinia.app.model.BaoyiThreadDetail
import cn.syvinia.app.model.BaoyiThreadPage
import cn.syvinia.app.model.Category
import cn.syvinia.app.model.CheckInResult
import cn.syvinia.app.model.ChinaScienceCategory
import cn.syvinia.app.model.ChinaScienceDetail
import cn.syvinia.app.model.ChinaSciencePage
import cn.syvinia.app.model.ClothingAiAdviceRequest
import cn.syvinia.app.model.ClothingAiAdviceResult
import cn.syvinia.app.model.CloudClipboardClearResult
import cn.syvinia.app.model.CloudClipboardData
import cn.syvinia.app.model.CloudClipboardFileClearResult
import cn.syvinia.app.model.CloudClipboardFileInfo
import cn.syvinia.app.model.CloudClipboardFileTicket
import cn.syvinia.app.model.CloudClipboardSaveResult
import cn.syvinia.app.model.CloudLedgerCategoryStats
import cn.syvinia.app.model.CloudLedgerListResult
import cn.syvinia.app.model.CloudLedgerMonth
import cn.syvinia.app.model.CloudLedgerRecord
import cn.syvinia.app.model.CloudLedgerSummary
import cn.syvinia.app.model.CloudNote
import cn.syvinia.app.model.CloudNotePage
import cn.syvinia.app.model.DictionaryResult
import cn.syvinia.app.model.DreamArticle
import cn.syvinia.app.model.DreamCategory
import cn.syvinia.app.model.DreamListResult
import cn.syvinia.app.model.ExpressResult
import cn.syvinia.app.model.FarmAudioCueCatalog
import cn.syvinia.app.model.FarmEntry
import cn.syvinia.app.model.FarmExploreEnvelope
import cn.syvinia.app.model.FarmFateDetail
import cn.syvinia.app.model.FarmFateLikeResult
import cn.syvinia.app.model.FarmFateList
import cn.syvinia.app.model.FarmFateMyPost
import cn.syvinia.app.model.FarmFatePinResult
import cn.syvinia.app.model.FarmFateSubmitResult
import cn.syvinia.app.model.FarmLeaderboard
import cn.syvinia.app.model.FarmMailClaimResult
import cn.syvinia.app.model.FarmMailDeleteResult
import cn.syvinia.app.model.FarmMailDetail
import cn.syvinia.app.model.FarmMailList
import cn.syvinia.app.model.FarmMailSummary
import cn.syvinia.app.model.FarmState
import cn.syvinia.app.model.FarmTrialResult
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.FinanceLiveResult
import cn.syvinia.app.model.FiveSingPlay
import cn.syvinia.app.model.FiveSingSearchPage
import cn.syvinia.app.model.ForumReadingMemory
import cn.syvinia.app.model.FunTestAiAnswer
import cn.syvinia.app.model.FunTestAiConfirmation
import cn.syvinia.app.model.FunTestAiPrepared
import cn.syvinia.app.model.FunTestAiQuote
import cn.syvinia.app.model.FunTestCatalog
import cn.syvinia.app.model.FunTestDetail
import cn.syvinia.app.model.FunTestQuestionSet
import cn.syvinia.app.model.FunTestScoreResponse
import cn.syvinia.app.model.GlobalSearchPage
import cn.syvinia.app.model.HomeModuleSettings
import cn.syvinia.app.model.IthomeArticle
import cn.syvinia.app.model.IthomeCategory
import cn.syvinia.app.model.IthomeListResult
import cn.syvinia.app.model.ItingwaDetail
import cn.syvinia.app.model.ItingwaSearchPage
import cn.syvinia.app.model.JobActionResult
import cn.syvinia.app.model.JobDetail
import cn.syvinia.app.model.JobMyInfo
import cn.syvinia.app.model.JobPage
import cn.syvinia.app.model.KnowledgeDetail
import cn.syvinia.app.model.KyLearningArticle
import cn.syvinia.app.model.KyLearningCategory
import cn.syvinia.app.model.KyLearningListResult
import cn.syvinia.app.model.LoginResult
import cn.syvinia.app.model.LosslessSoundDetail
import cn.syvinia.app.model.LosslessSoundSearchPage
import cn.syvinia.app.model.Member
import cn.syvinia.app.model.MemberMailClaimResult
import cn.syvinia.app.model.MemberMailDeleteResult
import cn.syvinia.app.model.MemberMailDetail
import cn.syvinia.app.model.MemberMailList
import cn.syvinia.app.model.MemberMailSummary
import cn.syvinia.app.model.MemberPointsRankItem
import cn.syvinia.app.model.MemberRankResult
import cn.syvinia.app.model.MemberSecurityQuestion
import cn.syvinia.app.model.MemberSecuritySaveResult
import cn.syvinia.app.model.NameToolResult
import cn.syvinia.app.model.NoticeBootstrap
import cn.syvinia.app.model.NoticeDetail
import cn.syvinia.app.model.NoticeMinePage
import cn.syvinia.app.model.NoticePage
import cn.syvinia.app.model.NoticeSettings
import cn.syvinia.app.model.NoticeSubmission
import cn.syvinia.app.model.NoticeSubmissionRequest
import cn.syvinia.app.model.NoticeWithdrawal
import cn.syvinia.app.model.NumberToolResult
import cn.syvinia.app.model.NvdacnArticle
import cn.syvinia.app.model.NvdacnCategory
import cn.syvinia.app.model.NvdacnListResult
import cn.syvinia.app.model.PengpaiNewsArticle
import cn.syvinia.app.model.PengpaiNewsCategory
import cn.syvinia.app.model.PengpaiNewsListResult
import cn.syvinia.app.model.ProgramDetail
import cn.syvinia.app.model.PromptLibraryData
import cn.syvinia.app.model.PromptLibraryVersion
import cn.syvinia.app.model.RadioRegion
import cn.syvinia.app.model.RadioReplayCategory
import cn.syvinia.app.model.RadioReplayDate
import cn.syvinia.app.model.RadioReplayPlay
import cn.syvinia.app.model.RadioReplayProgram
import cn.syvinia.app.model.RadioReplayStation
import cn.syvinia.app.model.RadioStation
import cn.syvinia.app.model.RadioStationsResult
import cn.syvinia.app.model.RechargeOrder
import cn.syvinia.app.model.RechargePackage
import cn.syvinia.app.model.RechargePackageList
import cn.syvinia.app.model.RechargeStatus
import cn.syvinia.app.model.RegistrationChallenge
import cn.syvinia.app.model.RememberedLogin
import cn.syvinia.app.model.ResourceActionResult
import cn.syvinia.app.model.ResourceDetail
import cn.syvinia.app.model.ResourceDraft
import cn.syvinia.app.model.ResourcePage
import cn.syvinia.app.model.ResourceSummary
import cn.syvinia.app.model.SinaNewsArticle
import cn.syvinia.app.model.SinaNewsCategory
import cn.syvinia.app.model.SinaNewsListResult
import cn.syvinia.app.model.SportsRadioChannel
import cn.syvinia.app.model.SportsRadioPlay
import cn.syvinia.app.model.SportsRadioSchedule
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
import cn.syvinia.app.model.TagCategory
import cn.syvinia.app.model.TatansAuth
import cn.syvinia.app.model.TatansPost
import cn.syvinia.app.model.TatansThread
import cn.syvinia.app.model.TatansThreadDetail
import cn.syvinia.app.model.TcmSearchPage
import cn.syvinia.app.model.TopHubAiResult
import cn.syvinia.app.model.TopHubHome
import cn.syvinia.app.model.TopHubItem
import cn.syvinia.app.model.TopHubNode
import cn.syvinia.app.model.TopHubPage
import cn.syvinia.app.model.TopSettings
import cn.syvinia.app.model.TutorialActionResult
import cn.syvinia.app.model.TutorialCatalog
import cn.syvinia.app.model.TutorialDetail
import cn.syvinia.app.model.TutorialDraft
import cn.syvinia.app.model.TutorialPage
import cn.syvinia.app.model.TvChannel
import cn.syvinia.app.model.TvChannelsResult
import cn.syvinia.app.model.TvRegion
import cn.syvinia.app.model.UpdateInfo
import cn.syvinia.app.model.VoiceBusProgramPage
import cn.syvinia.app.model.WeatherCitySearchResult
import cn.syvinia.app.model.WeatherResult
import cn.syvinia.app.model.WebNavigationCatalog
import cn.syvinia.app.model.WenChatMessage
import cn.syvinia.app.model.WenFavoriteSnapshot
import cn.syvinia.app.model.WenResult
import cn.syvinia.app.model.YuceTool
import cn.syvinia.app.model.ZgmxArticle
import cn.syvinia.app.model.ZgmxListResult
import cn.syvinia.app.model.ZhengduAuth
import cn.syvinia.app.model.ZhengduBoard
import cn.syvinia.app.model.ZhengduPost
import cn.syvinia.app.model.ZhengduThread
import cn.syvinia.app.model.ZhengduThreadCategory
import cn.syvinia.app.model.ZhengduThreadDetail
import cn.syvinia.app.model.ZhengduThreadPage
import cn.syvinia.app.model.ZodiacToolResult
import cn.syvinia.app.model.ZolNewsArticle
import cn.syvinia.app.model.ZolNewsCategory
import cn.syvinia.app.model.ZolNewsListResult
import cn.syvinia.app.repository.AimangForumRepository
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.BaoyiForumRepository
import cn.syvinia.app.repository.DmqForumRepository
import cn.syvinia.app.repository.GlobalSearchCatalog
import cn.syvinia.app.repository.GlobalSearchCatalogStore
import cn.syvinia.app.repository.GlobalSearchSource
import cn.syvinia.app.repository.JobDetailPublisherPolicy
import cn.syvinia.app.repository.JobPublishDraftPolicy
import cn.syvinia.app.repository.RadioCachePolicy
import cn.syvinia.app.repository.SyviniaRepository
import cn.syvinia.app.repository.TatansForumRepository
import cn.syvinia.app.repository.TvCachePolicy
import cn.syvinia.app.repository.TvPlaybackLines
import cn.syvinia.app.repository.TvRouteParamsCodec
import cn.syvinia.app.repository.VoiceBusRepository
import cn.syvinia.app.repository.ZhengduForumRepository
import cn.syvinia.app.storage.AimangForumAuthStore
import cn.syvinia.app.storage.AimangForumFootprintStore
import cn.syvinia.app.storage.BaoyiForumAuthStore
import cn.syvinia.app.storage.BaoyiForumFootprintStore
import cn.syvinia.app.storage.ClientDeviceIdStore
import cn.syvinia.app.storage.DmqForumAuthStore
import cn.syvinia.app.storage.DmqForumCacheStore
import cn.syvinia.app.storage.FavoriteLegacyMigrationStore
import cn.syvinia.app.storage.ForumReadingMemoryStore
import cn.syvinia.app.storage.JobPublishDraftStore
import cn.syvinia.app.storage.PromptLibraryCacheStore
import cn.syvinia.app.storage.RadioCacheStore
import cn.syvinia.app.storage.TatansForumAuthStore
import cn.syvinia.app.storage.TatansForumCacheStore
import cn.syvinia.app.storage.TokenStore
import cn.syvinia.app.storage.TvCacheStore
import cn.syvinia.app.storage.WenConversationStore
import cn.syvinia.app.storage.ZhengduForumAuthStore
import cn.syvinia.app.storage.ZhengduForumFootprintStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Extends AndroidViewModel so the Application is at hand for building the stores and for its
 * ContentResolver. It implements AssessmentReportGateway through the overridden assessment methods
 * and the charge-state flow. The one SavedStateHandle is handed to three holders: the assessment
 * session, the report charge state machine and the email auth session.
 */
class MainViewModel(
    application: Application,
    savedStateHandle: SavedStateHandle
) : AndroidViewModel(application), AssessmentReportGateway {
    private companion object {
        const val AGGREGATE_SEARCH_TIMEOUT_MS = 20_000L
        const val BAIDU_SEARCH_TIMEOUT_MS = 15_000L
        const val BILIBILI_SEARCH_TIMEOUT_MS = 15_000L
        const val BING_IMAGE_DOWNLOAD_TIMEOUT_MS = 20_000L
        const val BING_IMAGE_SEARCH_TIMEOUT_MS = 15_000L
        const val BING_SEARCH_TIMEOUT_MS = 15_000L
        const val GLOBAL_SEARCH_PAGE_SIZE = 20
        const val GLOBAL_SEARCH_TIMEOUT_MS = 15_000L
        const val SO_SEARCH_TIMEOUT_MS = 15_000L
        const val WECHAT_SEARCH_TIMEOUT_MS = 15_000L
    }

    /**
     * Internal rather than private, so other code in the module can reach the main repository
     * directly. Its token, memberId, remembered login and member snapshot back every
     * login-dependent getter here, and they also supply the keys passed to the draft and Wen
     * stores. The token store, device id store and prompt library cache are created here and
     * passed only to it.
     */
    internal val repository = SyviniaRepository(
        TokenStore(application),
        ClientDeviceIdStore(application),
        PromptLibraryCacheStore(application),
    )
    /**
     * Holds favorites kept in the older local format. migrateLegacyFavorites reads them with the
     * member token and clears them with that same token.
     */
    private val favoriteLegacyMigrationStore = FavoriteLegacyMigrationStore(application)
    /**
     * Local copy of the search catalog. It is written after each successful fetch and read back by
     * cachedGlobalSearchCatalog without any network call.
     */
    private val globalSearchCatalogStore = GlobalSearchCatalogStore(application)
    private val voiceBusRepository = VoiceBusRepository()
    /**
     * Each forum repository gets its own auth store plus a footprint store (zhengdu, baoyi,
     * aimang) or a cache store (tatans, dmq). Each forum is logged in and out only through its own
     * methods below, separate from the main member session.
     */
    private val zhengduForumRepository = ZhengduForumRepository(
        ZhengduForumAuthStore(application),
        ZhengduForumFootprintStore(application),
    )
    private val baoyiForumRepository = BaoyiForumRepository(
        BaoyiForumAuthStore(application),
        BaoyiForumFootprintStore(application),
    )
    private val aimangForumRepository = AimangForumRepository(
        AimangForumAuthStore(application),
        AimangForumFootprintStore(application),
    )
    private val tatansForumRepository = TatansForumRepository(
        TatansForumAuthStore(application),
        TatansForumCacheStore(application),
    )
    private val dmqForumRepository = DmqForumRepository(
        DmqForumAuthStore(application),
        DmqForumCacheStore(application),
    )
    /**
     * Five reading memory stores, one per forum, each with its own storage name and source tag.
     * The save methods below write that same tag into every ForumReadingMemory they store, so each
     * record is tagged with the forum it came from.
     */
    private val zhengduReadingMemoryStore = ForumReadingMemoryStore(
        application,
        "zhengdu_forum_reading_memory",
        "zhengdu",
    )
    private val baoyiReadingMemoryStore = ForumReadingMemoryStore(
        application,
        "baoyi_forum_reading_memory",
        "baoyi",
    )
    private val aimangReadingMemoryStore = ForumReadingMemoryStore(
        application,
        "aimang_forum_reading_memory",
        "aimang",
    )
    private val tatansReadingMemoryStore = ForumReadingMemoryStore(
        application,
        "tatans_forum_reading_memory",
        "tatans",
    )
    private val dmqReadingMemoryStore = ForumReadingMemoryStore(
        application,
        "dmq_forum_reading_memory",
        "dmq",
    )
    /**
     * Job drafts are stored, read and cleared by passing the current member token. With no token,
     * the save, get and clear calls below are skipped.
     */
    private val jobPublishDraftStore = JobPublishDraftStore(application)
    /**
     * The radio cache is a fallback when the network fails. The TV cache below is read before the
     * network is tried. The refresh methods rewrite both.
     */
    private val radioCacheStore = RadioCacheStore(application)
    private val tvCacheStore = TvCacheStore(application)
    // At most this many region requests run at once while refreshing the TV channels.
    private val tvRefreshConcurrency = 4
    /**
     * Wen chat history, loaded and saved per repository.memberId. With no member id, every read
     * returns an empty list and every write is skipped.
     */
    private val wenConversationStore = WenConversationStore(application)
    /**
     * Public, so screens can read and write assessment progress directly. It is built on the
     * shared SavedStateHandle.
     */
    val assessmentSession = AssessmentSessionState(savedStateHandle)
    /**
     * Built with viewModelScope, so any coroutine it launches in that scope is cancelled when the
     * ViewModel is cleared.
     */
    private val assessmentReportChargeStateMachine =
        AssessmentReportChargeStateMachine(savedStateHandle, viewModelScope)
    /**
     * Exposes the state machine's flow directly. startAssessmentReportCharge and
     * resumeAssessmentReportCharge are the only methods here that drive it.
     */
    override val assessmentReportChargeStates: StateFlow<Map<String, AssessmentReportChargeState>> =
        assessmentReportChargeStateMachine.states
    /**
     * Internal holder for the email, nickname, status text and saved challenge that the send and
     * verify flows read and write.
     */
    internal val emailAuthSession = EmailAuthSessionState(savedStateHandle)
    /**
     * BUFFERED lets send return without waiting for a collector until the buffer fills.
     * clearEmailAuthEvents drains old events left in it before each new request and on cancel.
     */
    private val emailAuthEventChannel = Channel<EmailAuthEvent>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each event to only one collector, and an event is gone once received. A
     * screen that starts collecting late still gets events sent while it was away, unless they
     * were drained first.
     */
    val emailAuthEvents: Flow<EmailAuthEvent> = emailAuthEventChannel.receiveAsFlow()

    /**
     * Kept in memory only and lost with the ViewModel. Null means no fetch has succeeded yet,
     * which is different from a fetched empty list.
     */
    private var assessmentScaleCache: List<AssessmentScale>? = null
    /**
     * Guards maintainMemberLogin, oneClickLogin and clearRememberedLogin against each other. Each
     * sets it before its repository call and clears it in a finally block. Callers can read it,
     * but only this class sets it.
     */
    var memberLoginBusy: Boolean = false
        private set
    /**
     * The last launched send or verify job, kept so cancelEmailAuthRequests can cancel it. Each
     * new launch replaces it.
     */
    private var emailAuthRequestJob: Job? = null
    /**
     * True from the moment emailSendCode accepts a request until its job finishes or is cancelled.
     * While this or emailAuthVerifying is true, both email methods return at once without doing
     * anything.
     */
    var emailAuthSending: Boolean = false
        private set
    var emailAuthVerifying: Boolean = false
        private set

    /**
     * Counts as logged in only when a token exists and holds a non-whitespace character. Each read
     * goes to the repository, so it reflects logins and logouts made anywhere through it.
     */
    val isLoggedIn: Boolean get() = !repository.token.isNullOrBlank()
    val rememberedLogin: RememberedLogin? get() = repository.rememberedLogin
    val memberSnapshot: Member? get() = repository.memberSnapshot
    /**
     * These getters recompute on every read from each forum repository's current auth, so they
     * change as soon as that forum's login or logout completes.
     */
    val isZhengduLoggedIn: Boolean get() = zhengduForumRepository.auth != null
    val isBaoyiLoggedIn: Boolean get() = baoyiForumRepository.auth != null
    val isAimangLoggedIn: Boolean get() = aimangForumRepository.getAuth() != null
    val isTatansLoggedIn: Boolean get() = tatansForumRepository.getAuth() != null
    val isDmqLoggedIn: Boolean get() = dmqForumRepository.getAuth() != null
    val zhengduAuth: ZhengduAuth? get() = zhengduForumRepository.auth
    val baoyiAuth: BaoyiAuth? get() = baoyiForumRepository.auth
    val aimangAuth: AimangAuth? get() = aimangForumRepository.getAuth()
    val tatansAuth: TatansAuth? get() = tatansForumRepository.getAuth()
    val dmqAuth: TatansAuth? get() = dmqForumRepository.getAuth()

    suspend fun categories(): AppResult<List<Category>> = repository.categories()
    suspend fun announcement(): AppResult<Announcement> = repository.announcement()
    suspend fun noticeBootstrap(): AppResult<NoticeBootstrap> = repository.noticeBootstrap()
    suspend fun noticeList(page: Int = 1, size: Int = 20): AppResult<NoticePage> = repository.noticeList(page, size)
    suspend fun noticeDetail(id: Long): AppResult<NoticeDetail> = repository.noticeDetail(id)
    suspend fun noticeSettings(): AppResult<NoticeSettings> = repository.noticeSettings()
    suspend fun noticeSubmit(request: NoticeSubmissionRequest): AppResult<NoticeSubmission> =
        repository.noticeSubmit(request)
    suspend fun noticeMy(): AppResult<NoticeMinePage> = repository.noticeMy()
    suspend fun noticeWithdraw(id: Long, actionId: String): AppResult<NoticeWithdrawal> =
        repository.noticeWithdraw(id, actionId)
    suspend fun updateInfo(): AppResult<UpdateInfo> = repository.updateInfo()
    suspend fun topSettings(): AppResult<TopSettings> = repository.topSettings()
    suspend fun homeModuleSettings(): AppResult<HomeModuleSettings> = repository.homeModuleSettings()
    suspend fun memberPointsRank(): AppResult<List<MemberPointsRankItem>> = repository.memberPointsRank()
    /**
     * Page size is fixed at 20 here and in resourceList, tutorialList, jobList and tagArticles.
     * Callers choose only the page.
     */
    suspend fun articles(categoryId: String, subcategoryId: String?, page: Int): AppResult<List<ArticleSummary>> =
        repository.articles(categoryId, subcategoryId, page, 20)

    suspend fun article(id: String): AppResult<ArticleDetail> = repository.article(id)
    suspend fun knowledgeDetail(id: String): AppResult<KnowledgeDetail> = repository.knowledgeDetail(id)
    suspend fun resourceList(cll: Int?, page: Int): AppResult<ResourcePage> = repository.resourceList(cll, page, 20)
    suspend fun resourceDetail(id: String): AppResult<ResourceDetail> = repository.resourceDetail(id)
    suspend fun tutorialCatalog(): AppResult<TutorialCatalog> = repository.tutorialCatalog()
    suspend fun tutorialList(categoryId: Int?, page: Int): AppResult<TutorialPage> =
        repository.tutorialList(categoryId, page, 20)
    suspend fun tutorialDetail(id: Int): AppResult<TutorialDetail> = repository.tutorialDetail(id)
    suspend fun tutorialMy(): AppResult<List<TutorialDetail>> = repository.tutorialMy()
    suspend fun tutorialSave(draft: TutorialDraft): AppResult<TutorialActionResult> = repository.tutorialSave(draft)
    suspend fun tutorialUpdate(draft: TutorialDraft): AppResult<TutorialActionResult> = repository.tutorialUpdate(draft)
    suspend fun resourceMy(): AppResult<List<ResourceSummary>> = repository.resourceMy()
    suspend fun resourceSave(draft: ResourceDraft): AppResult<ResourceActionResult> = repository.resourceSave(draft)
    suspend fun resourceUpdate(id: String, draft: ResourceDraft): AppResult<ResourceActionResult> =
        repository.resourceUpdate(id, draft)
    suspend fun resourceBuy(id: String): AppResult<ResourceActionResult> = repository.resourceBuy(id)
    suspend fun resourceTop(id: String): AppResult<ResourceActionResult> = repository.resourceTop(id)
    suspend fun zgmxList(page: Int): AppResult<ZgmxListResult> = repository.zgmxList(page, 20)
    /**
     * This overload lets the caller set the page size; the one-argument form above always uses 20.
     */
    suspend fun zgmxList(page: Int, size: Int): AppResult<ZgmxListResult> = repository.zgmxList(page, size)
    suspend fun zgmxDetail(id: String): AppResult<ZgmxArticle> = repository.zgmxDetail(id)
    suspend fun nvdacnCategories(): AppResult<List<NvdacnCategory>> = repository.nvdacnCategories()
    suspend fun nvdacnList(category: String, page: Int, size: Int = 20): AppResult<NvdacnListResult> =
        repository.nvdacnList(category, page, size)
    suspend fun nvdacnDetail(id: String): AppResult<NvdacnArticle> = repository.nvdacnDetail(id)
    suspend fun sinaNewsCategories(): AppResult<List<SinaNewsCategory>> = repository.sinaNewsCategories()
    suspend fun sinaNewsList(category: String, page: Int, size: Int = 20): AppResult<SinaNewsListResult> =
        repository.sinaNewsList(category, page, size)
    suspend fun sinaNewsDetail(id: String): AppResult<SinaNewsArticle> = repository.sinaNewsDetail(id)
    suspend fun aibaseDailyList(page: Int, size: Int = 20): AppResult<AibaseDailyListResult> =
        repository.aibaseDailyList(page, size)
    suspend fun aibaseDailyDetail(id: String): AppResult<AibaseDailyArticle> = repository.aibaseDailyDetail(id)
    suspend fun zolNewsCategories(): AppResult<List<ZolNewsCategory>> = repository.zolNewsCategories()
    suspend fun zolNewsList(category: String, page: Int, size: Int = 20): AppResult<ZolNewsListResult> =
        repository.zolNewsList(category, page, size)
    /**
     * This overload also forwards a nullable subcategory. The shorter form calls a different
     * repository overload that takes none.
     */
    suspend fun zolNewsList(
        category: String,
        subcategory: String?,
        page: Int,
        size: Int = 20
    ): AppResult<ZolNewsListResult> =
        repository.zolNewsList(category, subcategory, page, size)
    suspend fun zolNewsDetail(id: String): AppResult<ZolNewsArticle> = repository.zolNewsDetail(id)


    suspend fun pengpaiNewsCategories(): AppResult<List<PengpaiNewsCategory>> = repository.pengpaiNewsCategories()

    suspend fun pengpaiNewsList(category: String, page: Int, size: Int = 20): AppResult<PengpaiNewsListResult> =
        repository.pengpaiNewsList(category, page, size)

    suspend fun pengpaiNewsDetail(id: String): AppResult<PengpaiNewsArticle> = repository.pengpaiNewsDetail(id)

    suspend fun ithomeCategories(): AppResult<List<IthomeCategory>> = repository.ithomeCategories()

    suspend fun ithomeList(category: String, page: Int, size: Int = 20): AppResult<IthomeListResult> =
        repository.ithomeList(category, page, size)

    suspend fun ithomeDetail(id: String): AppResult<IthomeArticle> = repository.ithomeDetail(id)

    suspend fun kyLearningCategories(): AppResult<List<KyLearningCategory>> = repository.kyLearningCategories()

    suspend fun kyLearningList(category: String, page: Int, size: Int = 20): AppResult<KyLearningListResult> =
        repository.kyLearningList(category, page, size)

    suspend fun kyLearningDetail(id: String): AppResult<KyLearningArticle> = repository.kyLearningDetail(id)

    suspend fun topHubHome(force: Boolean = false): AppResult<TopHubHome> = repository.topHubHome(force)

    /**
     * dryRun and confirmCharge are forwarded as given. By default dryRun is false and
     * confirmCharge is true, so a caller that needs other values must pass them.
     */
    suspend fun topHubHot(
        page: Int,
        force: Boolean = false,
        dryRun: Boolean = false,
        confirmCharge: Boolean = true
    ): AppResult<TopHubPage<TopHubItem>> = repository.topHubHot(page, force, dryRun, confirmCharge)

    suspend fun topHubNodes(categoryId: Int, page: Int): AppResult<TopHubPage<TopHubNode>> =
        repository.topHubNodes(categoryId, page)

    suspend fun topHubList(
        hashId: String,
        page: Int,
        dryRun: Boolean = false,
        confirmCharge: Boolean = true
    ): AppResult<TopHubPage<TopHubItem>> = repository.topHubList(hashId, page, dryRun, confirmCharge)

    suspend fun topHubSearch(query: String, page: Int): AppResult<TopHubPage<TopHubItem>> =
        repository.topHubSearch(query, page)

    /**
     * Unlike topHubHot and topHubList, this has no defaults, so every caller states dryRun and
     * confirmCharge.
     */
    suspend fun topHubAi(
        item: TopHubItem,
        question: String,
        context: String,
        dryRun: Boolean,
        confirmCharge: Boolean
    ): AppResult<TopHubAiResult> = repository.topHubAi(item, question, context, dryRun, confirmCharge)

    suspend fun jobList(cll: Int?, page: Int): AppResult<JobPage> = repository.jobList(cll, page, 20)

    /**
     * A successful detail is passed through enrichJobDetailPublisher, which can issue several more
     * requests. An error from the detail call is returned before any of them run.
     */
    suspend fun jobDetail(id: String): AppResult<JobDetail> {
        val result = repository.jobDetail(id)
        return when (result) {
            is AppResult.Error -> result
            is AppResult.Success -> AppResult.Success(enrichJobDetailPublisher(result.value))
        }
    }

    // 合并远端信息与本地草稿，再按公开列表同步审核状态。
    suspend fun jobMy(): AppResult<JobMyInfo> {
        // An error from the remote call is returned as is, and the local draft is neither read nor
        // written.
        val remote = repository.jobMy()
        if (remote is AppResult.Error) return remote
        val remoteInfo = (remote as AppResult.Success).value
        // The local draft is read before the remote info is saved below. Reading it afterwards
        // could return the remote copy, and the merge would then compare remote data with itself.
        // With no token there is no local draft, and the merge gets null.
        val preferLocalDraft = repository.token?.let { jobPublishDraftStore.get(it) }
        val merged = JobPublishDraftPolicy.mergeRemoteWithLocal(remoteInfo, preferLocalDraft)
        // Only a record the server reports as existing is written locally. The raw remote info is
        // saved here, not the merged result.
        if (remoteInfo.exists) {
            saveJobPublishDraft(remoteInfo)
        }
        // May page through the public job list (see syncJobApprovalFromPublicList). The merged
        // info comes back unchanged when the policy says no sync is needed.
        val synced = syncJobApprovalFromPublicList(merged)
        // Saved again only when the sync yields status 已审核 for an existing record, so the stored
        // draft keeps that status for the next call.
        if (synced.exists && synced.status == "已审核") {
            saveJobPublishDraft(synced)
        }
        return AppResult.Success(synced)
    }

    suspend fun jobSave(
        type: Int,
        cll: Int,
        title: String,
        content: String,
        wechat: String,
        phone: String
    ): AppResult<JobActionResult> = repository.jobSave(type, cll, title, content, wechat, phone)

    suspend fun jobTop(id: String): AppResult<JobActionResult> = repository.jobTop(id)

    suspend fun jobDelete(id: String): AppResult<JobActionResult> = repository.jobDelete(id)

    /**
     * 根据提交的内容生成新的本地草稿。
     */
    fun jobDraftAfterSubmit(
        previous: JobMyInfo,
        type: Int,
        cll: Int,
        title: String,
        content: String,
        wechat: String,
        phone: String
    ): JobMyInfo = JobPublishDraftPolicy.afterSubmit(previous, type, cll, title, content, wechat, phone)

    /**
     * Does nothing when logged out, because the draft store is addressed by the current token.
     */
    fun saveJobPublishDraft(info: JobMyInfo) {
        repository.token?.let { jobPublishDraftStore.save(it, info) }
    }

    /**
     * Follows the same token rule as saveJobPublishDraft: clearing while logged out does nothing.
     */
    fun clearJobPublishDraft() {
        repository.token?.let { jobPublishDraftStore.clear(it) }
    }

    suspend fun addFavorite(favorite: FavoriteItem): AppResult<Boolean> = repository.addFavorite(favorite)

    suspend fun chinaScienceCategories(): AppResult<List<ChinaScienceCategory>> = repository.chinaScienceCategories()

    suspend fun chinaScienceList(category: String, page: Int): AppResult<ChinaSciencePage> =
        repository.chinaScienceList(category, page)

    suspend fun chinaScienceDetail(detailKey: String): AppResult<ChinaScienceDetail> =
        repository.chinaScienceDetail(detailKey)

    suspend fun saveChinaScienceFavorite(detail: ChinaScienceDetail): AppResult<Boolean> =
        repository.saveChinaScienceFavorite(detail)

    suspend fun addWenFavorite(snapshot: WenFavoriteSnapshot): AppResult<FavoriteItem> = repository.addWenFavorite(snapshot)

    suspend fun wenFavorite(snapshotId: String): AppResult<WenFavoriteSnapshot> = repository.wenFavorite(snapshotId)

    suspend fun favorites(group: String): AppResult<List<FavoriteItem>> = repository.favorites(group)

    suspend fun favoriteEdit(
        item: FavoriteItem,
        title: String,
        url: String,
        tags: List<String>
    ): AppResult<FavoriteItem> = repository.favoriteEdit(item, title, url, tags)

    suspend fun favoriteTags(): AppResult<List<String>> = repository.favoriteTags()

    suspend fun webNavigation(): AppResult<WebNavigationCatalog> = repository.webNavigation()

    /**
     * An empty or blank token returns an error before any store read. The legacy items are read
     * for this token, and the clearing step is handed to the repository as a callback. The local
     * copy is removed only if and when the repository invokes that callback.
     */
    suspend fun migrateLegacyFavorites(): AppResult<Int> {
        val tokenValue = repository.token.orEmpty()
        if (tokenValue.isBlank()) return AppResult.Error("请先登录会员。")
        val items = favoriteLegacyMigrationStore.read(tokenValue)
        return repository.migrateLegacyFavorites(items) {
            favoriteLegacyMigrationStore.clear(tokenValue)
        }
    }

    /**
     * All filters default to empty strings and the page to 1; they are forwarded unchanged.
     */
    suspend fun cloudNoteList(query: String = "", tag: String = "", page: Int = 1): AppResult<CloudNotePage> =
        repository.cloudNoteList(query, tag, page)

    suspend fun cloudNoteDetail(id: String): AppResult<CloudNote> = repository.cloudNoteDetail(id)

    suspend fun cloudNoteSave(id: String, title: String, content: String, tags: String): AppResult<CloudNote> =
        repository.cloudNoteSave(id, title, content, tags)

    suspend fun cloudNoteDelete(id: String): AppResult<Boolean> = repository.cloudNoteDelete(id)

    suspend fun cloudLedgerSummary(): AppResult<CloudLedgerSummary> = repository.cloudLedgerSummary()

    suspend fun cloudLedgerMonthly(): AppResult<List<CloudLedgerMonth>> = repository.cloudLedgerMonthly()

    suspend fun cloudLedgerCategoryStats(): AppResult<CloudLedgerCategoryStats> = repository.cloudLedgerCategoryStats()

    suspend fun cloudLedgerList(
        month: String = "",
        category: String = "",
        type: String = "",
        note: String = "",
        page: Int = 1
    ): AppResult<CloudLedgerListResult> = repository.cloudLedgerList(month, category, type, note, page)

    suspend fun cloudLedgerSave(
        id: String,
        type: String,
        amountCents: Long,
        category: String,
        note: String,
        date: String
    ): AppResult<CloudLedgerRecord> = repository.cloudLedgerSave(id, type, amountCents, category, note, date)

    suspend fun cloudLedgerDelete(id: String): AppResult<Boolean> = repository.cloudLedgerDelete(id)

    suspend fun cloudClipboardSave(content: String): AppResult<CloudClipboardSaveResult> =
        repository.cloudClipboardSave(content)

    suspend fun cloudClipboardGet(): AppResult<CloudClipboardData> = repository.cloudClipboardGet()

    suspend fun cloudClipboardClear(): AppResult<CloudClipboardClearResult> = repository.cloudClipboardClear()

    suspend fun cloudClipboardFileUpload(
        uri: Uri,
        fileName: String,
        mime: String,
        size: Long,
        replaceConfirmed: Boolean
    ): AppResult<CloudClipboardFileInfo> {
        // The Application's ContentResolver opens the Uri, so no Activity reference is needed for
        // the upload.
        val contentResolver = getApplication<Application>().contentResolver
        return repository.cloudClipboardFileUpload(contentResolver, uri, fileName, mime, size, replaceConfirmed)
    }

    suspend fun cloudClipboardFileInfo(): AppResult<CloudClipboardFileInfo> = repository.cloudClipboardFileInfo()

    suspend fun cloudClipboardFileDownloadTicket(): AppResult<CloudClipboardFileTicket> =
        repository.cloudClipboardFileDownloadTicket()

    suspend fun cloudClipboardFileClear(): AppResult<CloudClipboardFileClearResult> = repository.cloudClipboardFileClear()

    suspend fun removeFavorite(item: FavoriteItem): AppResult<Boolean> = repository.removeFavorite(item)

    fun markFavoriteOpened(item: FavoriteItem) {
        repository.markFavoriteOpened(item)
    }

    /**
     * Returns the input untouched when the policy says no sync is needed. Otherwise each page's
     * result is folded into the running copy, so a status picked up on page 2 is kept even if page
     * 3 fails.
     */
    private suspend fun syncJobApprovalFromPublicList(info: JobMyInfo): JobMyInfo {
        if (!JobPublishDraftPolicy.needsPublicApprovalSync(info)) return info

        // Picks which public list to scan: cll wins if it is 7 or 8, then type if it is 7 or 8,
        // and otherwise 7. For example, cll 8 with type 7 gives 8; cll 3 with type 8 gives 8; cll
        // 3 with type 2 gives 7.
        val listType = when {
            info.cll == 7 || info.cll == 8 -> info.cll
            info.type == 7 || info.type == 8 -> info.type
            else -> 7
        }
        var synced = info
        var page = 1
        // Scan at most five pages of the public list until the job shows up as approved.
        repeat(5) {
            // Stops early on approval, on the last page or on an error. At 20 items per page, five
            // pages cover at most 100 listings; a job further down keeps its merged status.
            when (val result = repository.jobList(listType, page, 20)) {
                is AppResult.Success -> {
                    synced = JobPublishDraftPolicy.syncStatusFromPublicList(synced, result.value)
                    if (synced.status == "已审核" || !result.value.hasNext) return synced
                    page += 1
                }
                is AppResult.Error -> return synced
            }
        }
        return synced
    }

    /**
     * Fills an empty publisher only for the signed-in member's own job. Every failure path returns
     * the detail unchanged, so the worst outcome is the original detail, never an error.
     */
    private suspend fun enrichJobDetailPublisher(detail: JobDetail): JobDetail {
        // A non-blank publisher or a logged-out user skips every extra request.
        if (detail.publisher.isNotBlank() || !isLoggedIn) return detail
        // Calls jobMy, which may save the local draft and scan up to five public list pages. With
        // the detail call and member() below, one jobDetail can reach eight requests: 1 + 1 + 5 +
        // 1.
        val job = when (val result = jobMy()) {
            is AppResult.Success -> result.value
            is AppResult.Error -> return detail
        }
        // Stops here unless the policy matches this detail to the member's own job.
        if (!JobDetailPublisherPolicy.isOwnDetail(detail, job)) return detail

        // A failed member lookup gives an empty publisher, which leaves the detail unchanged
        // below.
        val publisher = when (val result = member()) {
            is AppResult.Success -> JobDetailPublisherPolicy.resolvePublisher(detail, job, result.value)
            is AppResult.Error -> ""
        }
        return if (publisher.isBlank()) detail else detail.copy(publisher = publisher)
    }

    suspend fun yuceTools(): AppResult<List<YuceTool>> {
        return repository.yuceTools()
    }

    suspend fun assessmentStatus(): AppResult<AssessmentStatus> {
        return repository.assessmentStatus()
    }

    /**
     * Returns the cached list unless forceRefresh is true. Only successes are cached, so an error
     * leaves the cache as it was. A list cached earlier is still served next time, and with
     * nothing cached the next call tries the network again.
     */
    suspend fun assessmentScales(forceRefresh: Boolean = false): AppResult<List<AssessmentScale>> {
        if (!forceRefresh) assessmentScaleCache?.let { return AppResult.Success(it) }
        val result = repository.assessmentScales()
        if (result is AppResult.Success) assessmentScaleCache = result.value
        return result
    }

    /**
     * Reads only the in-memory list, so it returns null until assessmentScales has succeeded once.
     * Ids match regardless of letter case, and the first match wins.
     */
    fun assessmentScale(scaleId: String): AssessmentScale? =
        assessmentScaleCache?.firstOrNull { it.scaleId.equals(scaleId, ignoreCase = true) }

    /**
     * Returns an empty list both before the first successful fetch and when the server sent no
     * scales.
     */
    fun assessmentScaleList(): List<AssessmentScale> = assessmentScaleCache.orEmpty()

    suspend fun assessmentQuestions(scaleId: String): AppResult<AssessmentQuestionSet> {
        return repository.assessmentQuestions(scaleId)
    }

    suspend fun assessmentScore(scaleId: String, answers: List<Int>): AppResult<AssessmentResult> {
        return repository.assessmentScore(scaleId, answers)
    }

    suspend fun assessmentScore(scaleId: String, answers: AssessmentParentAnswers): AppResult<AssessmentResult> {
        return repository.assessmentScore(scaleId, answers)
    }

    /**
     * These overrides serve AssessmentReportGateway as well as direct callers. They forward to the
     * repository without caching.
     */
    override suspend fun assessmentSave(scaleId: String, answers: List<Int>): AppResult<AssessmentActionResult> {
        return repository.assessmentSave(scaleId, answers)
    }

    override suspend fun assessmentSave(scaleId: String, answers: AssessmentParentAnswers): AppResult<AssessmentActionResult> {
        return repository.assessmentSave(scaleId, answers)
    }

    suspend fun assessmentHistory(): AppResult<List<AssessmentRecordSummary>> {
        return repository.assessmentHistory()
    }

    override suspend fun assessmentDetail(recordId: String): AppResult<AssessmentRecordDetail> {
        return repository.assessmentDetail(recordId)
    }

    suspend fun assessmentShare(recordId: String): AppResult<AssessmentShareResult> {
        return repository.assessmentShare(recordId)
    }

    override suspend fun assessmentReportQuote(recordId: String): AppResult<AssessmentReportResult> {
        return repository.assessmentReportQuote(recordId)
    }

    /**
     * Returns a plain AssessmentReportConfirmation rather than an AppResult, so any failure has to
     * travel inside that type. It is also the default confirm function for the two charge methods
     * below.
     */
    override suspend fun assessmentReportConfirm(recordId: String, quoteId: String): AssessmentReportConfirmation {
        return repository.assessmentReportConfirm(recordId, quoteId)
    }

    /**
     * The confirm parameter defaults to assessmentReportConfirm but can be replaced by another
     * function with the same shape. The Boolean comes straight from the state machine's start.
     */
    fun startAssessmentReportCharge(
        recordId: String,
        quoteId: String,
        baselineDeepReport: String,
        confirm: suspend (String, String) -> AssessmentReportConfirmation = ::assessmentReportConfirm
    ): Boolean = assessmentReportChargeStateMachine.start(recordId, quoteId, baselineDeepReport, confirm)

    /**
     * Takes only a record id and the replaceable confirm function; no quote id or baseline is
     * passed here.
     */
    fun resumeAssessmentReportCharge(
        recordId: String,
        confirm: suspend (String, String) -> AssessmentReportConfirmation = ::assessmentReportConfirm
    ): Boolean = assessmentReportChargeStateMachine.resume(recordId, confirm)

    suspend fun assessmentWenPrepare(recordId: String, result: AssessmentResult): AppResult<AssessmentWenPrepared> {
        return repository.assessmentWenPrepare(recordId, result)
    }

    suspend fun assessmentWenAnswer(prepared: AssessmentWenPrepared, dryRun: Boolean, confirmCharge: Boolean): AppResult<AssessmentWenAnswer> {
        return repository.assessmentWenAnswer(prepared, dryRun, confirmCharge)
    }

    suspend fun assessmentWenSave(recordId: String, answer: String): AppResult<AssessmentActionResult> {
        return repository.assessmentWenSave(recordId, answer)
    }

    suspend fun assessmentDelete(recordId: String): AppResult<AssessmentActionResult> {
        return repository.assessmentDelete(recordId)
    }

    suspend fun tagCategories(): AppResult<List<TagCategory>> {
        return repository.tagCategories()
    }

    suspend fun tagArticles(tag: String, page: Int): AppResult<List<ArticleSummary>> {
        return repository.tagArticles(tag, page, 20)
    }


    // ── Region/Station APIs (repo + cache) ─────────────────
    suspend fun radioRegions(): AppResult<List<RadioRegion>> {
        // Tries the network first. A success replaces the cached regions. A failure returns cached
        // regions when any exist and otherwise the original error, so an empty cache never hides
        // the network message.
        val result = repository.radioRegions()
        return when (result) {
            is AppResult.Success -> {
                radioCacheStore.saveRegions(result.value)
                result
            }
            is AppResult.Error -> {
                val cached = radioCacheStore.regions()
                if (cached.isNotEmpty()) {
                    AppResult.Success(cached)
                } else result
            }
        }
    }

    suspend fun radioStations(region: String): AppResult<RadioStationsResult> {
        val result = repository.radioStations(region)
        return when (result) {
            is AppResult.Success -> {
                radioCacheStore.upsertStations(result.value.items)
                result
            }
            is AppResult.Error -> {
                // On failure, only cached stations of the requested region are offered, wrapped
                // with that region and their count. For example, three cached stations give
                // RadioStationsResult(region, 3, those three).
                val cached = radioCacheStore.stations().filter { it.region == region }
                if (cached.isNotEmpty()) {
                    AppResult.Success(RadioStationsResult(region, cached.size, cached))
                } else result
            }
        }
    }

    // ── Replay APIs ────────────────────────────────────────
    suspend fun radioReplayCategories(): AppResult<List<RadioReplayCategory>> =
        repository.radioReplayCategories()

    suspend fun radioReplayStations(
        categoryId: String = "",
        query: String = "",
    ): AppResult<List<RadioReplayStation>> =
        repository.radioReplayStations(categoryId, query)

    suspend fun radioReplayDates(source: String, stationId: String): AppResult<List<RadioReplayDate>> =
        repository.radioReplayDates(source, stationId)

    suspend fun radioReplayPrograms(
        source: String,
        stationId: String,
        date: String,
        sequence: Int,
    ): AppResult<List<RadioReplayProgram>> =
        repository.radioReplayPrograms(source, stationId, date, sequence)

    suspend fun radioReplayPlay(playId: String): AppResult<RadioReplayPlay> =
        repository.radioReplayPlay(playId)

    // ── ZSLY APIs ───────────────────────────────────────────
    suspend fun radioZslyGroups(): AppResult<List<RadioRegion>> = repository.radioZslyGroups()
    suspend fun radioZslyChildren(group: String): AppResult<List<RadioRegion>> = repository.radioZslyChildren(group)
    suspend fun radioZslyStations(group: String, child: String): AppResult<RadioStationsResult> =
        repository.radioZslyStations(group, child)

    // ── Cached search ──────────────────────────────────────
    suspend fun radioSearch(query: String): AppResult<List<RadioStation>> {
        // Trimmed before both the blank check and the search, so whitespace-only input is rejected
        // and padding never reaches the matcher.
        val trimmed = query.trim()
        if (trimmed.isBlank()) return AppResult.Error("请输入搜索关键词。")

        val cachedStations = radioCacheStore.stations()
        // An empty cache triggers a full refresh of every region. On success the cache is read
        // again, because refreshRadioStations writes it but returns only Unit.
        if (cachedStations.isEmpty()) {
            // Cache is empty: refresh it before searching
            return when (val refresh = refreshRadioStations()) {
                is AppResult.Success -> {
                    val cached = radioCacheStore.stations()
                    AppResult.Success(RadioCachePolicy.search(cached, trimmed))
                }
                is AppResult.Error -> AppResult.Error(refresh.message)
            }
        }
        return AppResult.Success(RadioCachePolicy.search(cachedStations, trimmed))
    }

    // ── Full refresh ────────────────────────────────────────
    suspend fun refreshRadioStations(): AppResult<Unit> {
        // Fetches the region list, then each region's stations one after another, and writes both
        // in one saveAll. A failed region list aborts without touching the cache.
        val regionsResult = repository.radioRegions()
        val regions = when (regionsResult) {
            is AppResult.Success -> regionsResult.value
            is AppResult.Error -> return AppResult.Error(regionsResult.message)
        }
        val stations = mutableListOf<RadioStation>()
        // A failing region is skipped rather than aborting, so the saved cache lacks that region's
        // stations while the others are still written. If every region fails, an empty station
        // list is saved alongside the regions.
        for (region in regions) {
            when (val r = repository.radioStations(region.name)) {
                is AppResult.Success -> stations += r.value.items
                is AppResult.Error -> Unit
            }
        }
        radioCacheStore.saveAll(regions, stations)
        return AppResult.Success(Unit)
    }

    // ── Current station refresh ─────────────────────────────
    suspend fun refreshCurrentRadioStation(station: RadioStation): AppResult<RadioStation?> {
        // Reloads only the station's own region. A blank region and any network error both give
        // the same fixed error text, without the repository's message.
        val region = station.region.trim()
        if (region.isBlank()) return AppResult.Error("刷新失败，请检查网络后重试")

        return when (val result = repository.radioStations(region)) {
            is AppResult.Success -> {
                radioCacheStore.upsertStations(result.value.items)
                // Matches by stationKey first and by name only if no key matches. If neither is
                // found, the result is Success with null, not an error.
                val updated = result.value.items.firstOrNull { it.stationKey == station.stationKey }
                    ?: result.value.items.firstOrNull { it.name == station.name }
                AppResult.Success(updated)
            }
            is AppResult.Error -> AppResult.Error("刷新失败，请检查网络后重试")
        }
    }

    // ── Sports ──────────────────────────────────────────────
    suspend fun sportsRadioChannels(): AppResult<List<SportsRadioChannel>> =
        repository.sportsRadioChannels()

    /**
     * Every filter defaults to empty except mode, which defaults to "all"; all are forwarded
     * unchanged.
     */
    suspend fun sportsRadioSchedule(
        channelId: String = "",
        date: String = "",
        type: String = "",
        mode: String = "all",
    ): AppResult<SportsRadioSchedule> =
        repository.sportsRadioSchedule(channelId, date, type, mode)

    suspend fun sportsRadioPlay(id: String): AppResult<SportsRadioPlay> =
        repository.sportsRadioPlay(id)

    // ── Open favorite radio ────────────────────────────────
    suspend fun openRadioFavorite(item: FavoriteItem): AppResult<RadioStation> {
        // Resolves a saved favorite to a playable station in up to three steps: cache by key, then
        // a full refresh and the cache again, then a station built from the favorite's own fields.
        // Only kind "radio-station" with a non-blank id is accepted.
        if (item.kind != "radio-station" || item.id.isBlank()) {
            return AppResult.Error("收藏记录无效，无法打开。")
        }
        val cached = radioCacheStore.stationByKey(item.id)
        if (cached != null) return AppResult.Success(cached)

        // Refresh the station cache and look the station up again
        val searchResult = refreshRadioStations()
        // A failed refresh falls through to the favorite's saved url instead of returning its
        // error.
        if (searchResult is AppResult.Success) {
            val freshCache = radioCacheStore.stationByKey(item.id)
            if (freshCache != null) return AppResult.Success(freshCache)
        }

        // Built from the favorite's id, title, subtitle and url, with a fixed title when the saved
        // one is blank. Without a url there is nothing to play, and a fixed error is returned.
        if (item.url.isNotBlank()) {
            return AppResult.Success(
                RadioStation(
                    item.id,
                    item.title.ifBlank { "收藏电台" },
                    item.subtitle,
                    item.url,
                )
            )
        }
        return AppResult.Error("收藏广播台未找到播放地址，请先进入广播台刷新。")
    }


    /**
     * Cache first, unlike radioRegions: the network is tried only when no regions are cached, and
     * a success is saved. On failure the cache is read again, and a fixed error text replaces the
     * repository's message when the cache is still empty.
     */
    suspend fun tvRegions(): AppResult<List<TvRegion>> {
        val cached = tvCacheStore.regions()
        if (cached.isNotEmpty()) return AppResult.Success(cached)
        return when (val result = repository.tvRegions()) {
            is AppResult.Success -> {
                tvCacheStore.saveRegions(result.value)
                result
            }
            is AppResult.Error -> tvCacheStore.regions()
                .takeIf { it.isNotEmpty() }
                ?.let { AppResult.Success(it) }
                ?: AppResult.Error("电视台数据加载失败，请稍后重试。")
        }
    }

    /**
     * Checks the cache first for each region: cached channels of that region are returned without
     * a network call. A cached list therefore stays in use until refreshTvChannels or an upsert
     * changes it. A network failure with no cached channels gives a fixed error text.
     */
    suspend fun tvChannels(region: String): AppResult<TvChannelsResult> {
        val cached = tvCacheStore.channels().filter { it.region == region }
        if (cached.isNotEmpty()) return AppResult.Success(TvChannelsResult(region, cached.size, cached))
        return when (val result = repository.tvChannels(region)) {
            is AppResult.Success -> {
                tvCacheStore.upsertChannels(result.value.items)
                result
            }
            is AppResult.Error -> tvCacheStore.channels()
                .filter { it.region == region }
                .takeIf { it.isNotEmpty() }
                ?.let { AppResult.Success(TvChannelsResult(region, it.size, it)) }
                ?: AppResult.Error("电视台数据加载失败，请稍后重试。")
        }
    }

    /**
     * Searches the cached channels only. An empty cache runs refreshTvChannels first.
     */
    suspend fun tvSearch(query: String): AppResult<List<TvChannel>> {
        val cleanQuery = query.trim()
        if (cleanQuery.isBlank()) return AppResult.Error("请输入搜索关键词。")
        // ifEmpty is inline, so the return inside it leaves tvSearch itself. A failed refresh
        // hands back its error, and no search runs.
        val cached = tvCacheStore.channels().ifEmpty {
            when (val refresh = refreshTvChannels()) {
                is AppResult.Success -> tvCacheStore.channels()
                is AppResult.Error -> return refresh
            }
        }
        return AppResult.Success(TvCachePolicy.search(cached, cleanQuery))
    }

    /**
     * Without a region list nothing is fetched, the cache is kept, and a fixed text replaces the
     * repository's message. On success, the returned count is the size of the merged list that was
     * saved.
     */
    suspend fun refreshTvChannels(): AppResult<Int> {
        val regions = when (val result = repository.tvRegions()) {
            is AppResult.Success -> result.value
            is AppResult.Error -> return AppResult.Error("电视台数据加载失败，请稍后重试。")
        }
        // Fetch every region's channels, at most tvRefreshConcurrency requests at a time.
        val semaphore = Semaphore(tvRefreshConcurrency)
        // coroutineScope waits for every async; if one throws, it cancels the rest and rethrows.
        // With ten regions and four permits, at most four tvChannels requests are in flight while
        // the other six wait. awaitAll keeps the results in region order.
        val results = coroutineScope {
            regions.map { region ->
                async {
                    semaphore.withPermit { region.name to repository.tvChannels(region.name) }
                }
            }.awaitAll()
        }
        // A region counts as refreshed whenever its request succeeded, even with zero channels, so
        // the merge below sees it as refreshed.
        val successfulRegions = results
            .mapNotNull { (region, result) -> region.takeIf { result is AppResult.Success } }
            .toSet()
        // validDistinct runs over the channels of all successful regions combined, not region by
        // region.
        val channels = TvCachePolicy.validDistinct(results.flatMap { (_, result) ->
            when (result) {
                is AppResult.Success -> result.value.items
                is AppResult.Error -> emptyList()
            }
        })
        // If no valid channel came back at all, an error is returned and the cache is left as it
        // was, even when some requests succeeded.
        if (channels.isEmpty()) return AppResult.Error("电视台数据加载失败，请稍后重试。")
        // The merge gets the current cache, the fresh channels and the set of regions that
        // answered; regions whose request failed are absent from that set. The full region list
        // from the first request is saved with the result.
        val merged = TvCachePolicy.mergeRefresh(
            cached = tvCacheStore.channels(),
            fresh = channels,
            refreshedRegions = successfulRegions,
        )
        tvCacheStore.saveAll(regions, merged)
        return AppResult.Success(merged.size)
    }

    /**
     * Asks the network for the channel by its key and upserts a success into the cache. On failure
     * it falls back to the cached copy with the same key. Next comes the passed channel itself, if
     * TvPlaybackLines can build at least one line from it. Only after both does it return an
     * error.
     */
    suspend fun latestTvChannel(channel: TvChannel): AppResult<TvChannel> {
        val channelKey = channel.channelKey
        return when (val result = repository.tvChannel(channelKey)) {
            is AppResult.Success -> {
                tvCacheStore.upsertChannels(listOf(result.value))
                result
            }
            is AppResult.Error -> tvCacheStore.channelByKey(channel.channelKey)
                ?.let { AppResult.Success(it) }
                ?: if (TvPlaybackLines.build(channel).isNotEmpty()) AppResult.Success(channel)
                else AppResult.Error("暂未获取到播放地址。")
        }
    }

    /**
     * Unlike latestTvChannel, this has no fallback: any failure returns a fixed error text.
     */
    suspend fun refreshTvChannel(channelKey: String): AppResult<TvChannel> = when (val result = repository.tvChannel(channelKey)) {
        is AppResult.Success -> {
            tvCacheStore.upsertChannels(listOf(result.value))
            result
        }
        is AppResult.Error -> AppResult.Error("电视台接口返回异常，请稍后重试。")
    }

    /**
     * Only a favorite of kind "tv-channel" with a non-blank id is accepted.
     */
    suspend fun openTvFavorite(item: FavoriteItem): AppResult<TvChannel> {
        if (item.kind != "tv-channel" || item.id.isBlank()) return AppResult.Error("收藏记录无效，无法打开。")
        // Route parameters decoded from the favorite take priority, and each blank field is filled
        // from the favorite: channelKey from id, name from title, region from subtitle, streamUrl
        // from url. For example, decoded params with a blank streamUrl get the favorite's url.
        val channel = TvRouteParamsCodec.decode(item.routeParams).let { params ->
            params.copy(
                channelKey = params.channelKey.ifBlank { item.id },
                name = params.name.ifBlank { item.title },
                region = params.region.ifBlank { item.subtitle },
                streamUrl = params.streamUrl.ifBlank { item.url },
            )
        }
        // Going through latestTvChannel means that even when the network fails, the favorite still
        // opens if it carries a usable stream.
        return latestTvChannel(channel)
    }


    /**
     * The query is trimmed, and a blank one returns an error before any request.
     */
    suspend fun globalSearchSource(source: GlobalSearchSource, query: String, page: Int): AppResult<GlobalSearchPage> {
        val normalizedQuery = query.trim()
        if (normalizedQuery.isBlank()) {
            return AppResult.Error("\u8bf7\u8f93\u5165\u641c\u7d22\u5173\u952e\u8bcd\u3002")
        }
        // ANYSEARCH gets 20 seconds; every other source gets 15. For example, page 0 becomes 1 for
        // every source, while page 25 becomes 20 for BAIDU but stays 25 for ANYSEARCH.
        val timeout = if (source == GlobalSearchSource.ANYSEARCH) 20_000L else 15_000L
        // These sources are limited to pages 1..20; the others only need a page of at least 1.
        val normalizedPage = when (source) {
            GlobalSearchSource.WECHAT,
            GlobalSearchSource.BAIDU,
            GlobalSearchSource.SO,
            GlobalSearchSource.BING,
            GlobalSearchSource.BILIBILI,
            GlobalSearchSource.BING_IMAGES,
            -> page.coerceIn(1, 20)
            else -> page.coerceAtLeast(1)
        }
        // A timeout yields a source-specific error message.
        return withTimeoutOrNull(timeout) {
            // Page size is fixed at 20. When time runs out, withTimeoutOrNull cancels the
            // repository call and yields null. The elvis then turns that into an error whose text
            // depends on the source, with one shared text for sources not listed.
            repository.globalSearch(source, normalizedQuery, normalizedPage, 20)
        } ?: AppResult.Error(
            when (source) {
                GlobalSearchSource.WECHAT -> "\u5fae\u4fe1\u6587\u7ae0\u641c\u7d22\u6682\u65f6\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002"
                GlobalSearchSource.BAIDU -> "\u767e\u5ea6\u641c\u7d22\u6682\u65f6\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002"
                GlobalSearchSource.SO -> "360\u641c\u7d22\u6682\u65f6\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002"
                GlobalSearchSource.BING -> "Bing\u641c\u7d22\u6682\u65f6\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002"
                GlobalSearchSource.ANYSEARCH -> "\u805a\u5408\u641c\u7d22\u6682\u65f6\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002"
                GlobalSearchSource.BILIBILI -> "\u54d4\u54e9\u54d4\u54e9\u89c6\u9891\u641c\u7d22\u6682\u65f6\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002"
                else -> "\u8be5\u6765\u6e90\u68c0\u7d22\u5931\u8d25\uff0c\u6309\u56de\u8f66\u91cd\u8bd5\u3002"
            }
        )
    }

    /**
     * Allows twenty seconds for the whole download. On timeout the call is cancelled and a fixed
     * error is returned.
     */
    suspend fun downloadBingImage(id: String, purpose: String): AppResult<ByteArray> {
        return withTimeoutOrNull(20_000L) {
            repository.downloadBingImage(id, purpose)
        } ?: AppResult.Error("\u56fe\u7247\u4e0b\u8f7d\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002")
    }

    /**
     * Allows fifteen seconds to resolve the article link and returns a fixed error on timeout.
     */
    suspend fun resolveWechatArticle(query: String, page: Int, itemId: String): AppResult<String> {
        return withTimeoutOrNull(15_000L) {
            repository.resolveWechatArticle(query, page, itemId)
        } ?: AppResult.Error("\u5fae\u4fe1\u6587\u7ae0\u94fe\u63a5\u89e3\u6790\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002")
    }

    /**
     * Reads only the local copy, and returns null when nothing has been saved.
     */
    fun cachedGlobalSearchCatalog(): GlobalSearchCatalog? = globalSearchCatalogStore.load()

    /**
     * A timeout becomes an error and is not cached, so the copy read by cachedGlobalSearchCatalog
     * stays as it was.
     */
    suspend fun globalSearchCatalog(): AppResult<GlobalSearchCatalog> {
        val result = withTimeoutOrNull(15_000L) {
            repository.globalSearchCatalog()
        } ?: AppResult.Error("\u641c\u7d22\u5206\u7c7b\u6682\u65f6\u65e0\u6cd5\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002")
        if (result is AppResult.Success) {
            // Caching failures are ignored; the fresh result is still returned.
            runCatching { globalSearchCatalogStore.save(result.value) }
        }
        return result
    }

    suspend fun funTestList(): AppResult<FunTestCatalog> = repository.funTestList()

    suspend fun funTestQuestions(testId: String): AppResult<FunTestQuestionSet> =
        repository.funTestQuestions(testId)

    /**
     * requestId comes from the caller and is forwarded unchanged.
     */
    suspend fun funTestScore(
        testId: String,
        answers: List<Int>,
        requestId: String,
    ): AppResult<FunTestScoreResponse> = repository.funTestScore(testId, answers, requestId)

    suspend fun funTestDetail(recordId: String): AppResult<FunTestDetail> =
        repository.funTestDetail(recordId)

    suspend fun funTestAiPrepare(recordId: String, promptKey: String): AppResult<FunTestAiPrepared> =
        repository.funTestAiPrepare(recordId, promptKey)

    suspend fun funTestAiQuote(recordId: String, promptKey: String): AppResult<FunTestAiQuote> =
        repository.funTestAiQuote(recordId, promptKey)

    suspend fun funTestAiConfirm(
        recordId: String,
        promptKey: String,
        quoteId: String,
    ): AppResult<FunTestAiConfirmation> =
        repository.funTestAiConfirm(recordId, promptKey, quoteId)

    suspend fun funTestAiSaveAnswer(
        recordId: String,
        promptKey: String,
        answer: String,
    ): AppResult<FunTestAiAnswer> =
        repository.funTestAiSaveAnswer(recordId, promptKey, answer)

    suspend fun login(username: String, password: String): AppResult<LoginResult> =
        repository.login(username, password)

    suspend fun memberSecurityQuestions(): AppResult<List<MemberSecurityQuestion>> =
        repository.memberSecurityQuestions()


    suspend fun saveMemberSecurity(question: String, answer: String, currentPassword: String): AppResult<MemberSecuritySaveResult> = repository.saveMemberSecurity(question, answer, currentPassword)

    suspend fun resetPassportPassword(account: String, questionId: String, answer: String, newPassword: String, confirmPassword: String): AppResult<Boolean> = repository.resetPassportPassword(account, questionId, answer, newPassword, confirmPassword)

    /**
     * When another login action holds the flag, this returns Success(null) instead of an error.
     * oneClickLogin and clearRememberedLogin return errors in the same case. The finally clears
     * the flag even when the call throws or is cancelled, and the false argument is forwarded as
     * is.
     */
    suspend fun maintainMemberLogin(): AppResult<LoginResult?> {
        if (memberLoginBusy) return AppResult.Success(null)
        memberLoginBusy = true
        return try {
            repository.maintainLogin(false)
        } finally {
            memberLoginBusy = false
        }
    }

    /**
     * Returns an error in the busy case. Otherwise it logs in with the remembered member and
     * clears the flag in finally.
     */
    suspend fun oneClickLogin(): AppResult<LoginResult> {
        if (memberLoginBusy) return AppResult.Error("正在一键登录，请稍候")
        memberLoginBusy = true
        return try {
            repository.loginRememberedMember()
        } finally {
            memberLoginBusy = false
        }
    }

    /**
     * Shares the busy flag with the two login methods, so forgetting the remembered login cannot
     * start here while either of them runs.
     */
    suspend fun clearRememberedLogin(): AppResult<Boolean> {
        if (memberLoginBusy) return AppResult.Error("一键登录操作正在进行，请稍候。")
        memberLoginBusy = true
        return try {
            repository.forgetRememberedLogin()
        } finally {
            memberLoginBusy = false
        }
    }

    suspend fun registrationChallenge(): AppResult<RegistrationChallenge> = repository.registrationChallenge()

    /**
     * Returns at once while a send or verify is pending, so repeated calls start only one request.
     * Flags and status are set before launching, so a reader right after the call already sees the
     * pending state.
     */
    fun emailSendCode(email: String) {
        if (emailAuthSending || emailAuthVerifying) return
        // Drops events left from an earlier request, so the collector sees only this request's
        // outcome.
        clearEmailAuthEvents()
        emailAuthSending = true
        // The email is stored before the request and again on success.
        emailAuthSession.email = email
        emailAuthSession.status = "正在发送验证码，请稍候。"
        emailAuthRequestJob = viewModelScope.launch {
            try {
                when (val result = repository.emailSendCode(email)) {
                    is AppResult.Success -> {
                        emailAuthSession.email = email
                        // The challenge is stamped with elapsedRealtime, which counts from boot
                        // and is not moved by wall-clock changes. emailVerify reads the
                        // registration challenge against the same clock.
                        emailAuthSession.saveChallenge(result.value.challengeId, result.value.expiresSeconds, result.value.resendAfterSeconds, SystemClock.elapsedRealtime())
                        // Minutes are rounded up and never drop below 1: 600 seconds gives 10, 61
                        // gives 2, and 0 gives 1.
                        val message = "验证码已发送，请检查邮箱。验证码${((result.value.expiresSeconds + 59) / 60).coerceAtLeast(1)}分钟内有效。"
                        emailAuthSession.status = message
                        emailAuthEventChannel.send(EmailAuthEvent.CodeSent(message))
                    }
                    is AppResult.Error -> {
                        emailAuthSession.status = result.message
                        emailAuthEventChannel.send(EmailAuthEvent.SendFailed(result.message))
                    }
                }
            } finally {
                // Once cancelEmailAuthRequests cancels the job, it is no longer active, so this
                // finally leaves the flag alone; the cancel has already reset it. A cancelled job
                // therefore cannot clear the flag of a request started after the cancel.
                if (isActive) emailAuthSending = false
            }
        }
    }

    /**
     * Uses the same guard, event draining and up-front flag setup as emailSendCode, but sets
     * emailAuthVerifying.
     */
    fun emailVerify(email: String, challengeId: String, code: String) {
        if (emailAuthSending || emailAuthVerifying) return
        clearEmailAuthEvents()
        emailAuthVerifying = true
        emailAuthSession.status = "正在验证邮箱，请稍候。"
        emailAuthRequestJob = viewModelScope.launch {
            try {
                // Besides the code, the repository gets the registration challenge id that the
                // session returns for the current boot-clock time, plus the nickname stored in the
                // session.
                when (val result = repository.emailVerify(
                    email,
                    challengeId,
                    code,
                    emailAuthSession.registrationChallengeId(SystemClock.elapsedRealtime()),
                    emailAuthSession.nickname,
                )) {
                    is AppResult.Success -> {
                        // Order matters: a failed remember save is reported first, even for a new
                        // account. Only after that does isNew choose the registration text over
                        // the plain login text.
                        val message = when {
                            !result.value.rememberSaved -> "登录成功，一键登录记录暂未保存"
                            result.value.isNew -> "邮箱注册成功，已自动登录。"
                            else -> "邮箱登录成功。"
                        }
                        emailAuthSession.status = message
                        emailAuthEventChannel.send(EmailAuthEvent.Verified(message))
                    }
                    is AppResult.Error -> {
                        emailAuthSession.status = result.message
                        emailAuthEventChannel.send(EmailAuthEvent.VerifyFailed(result.message))
                    }
                }
            } finally {
                // As in emailSendCode, a cancelled job leaves this flag to
                // cancelEmailAuthRequests.
                if (isActive) emailAuthVerifying = false
            }
        }
    }

    /**
     * Cancels the job, then resets both flags directly, because the job's finally skips them once
     * it is cancelled. Pending events are dropped so a later collector does not see this request's
     * outcome.
     */
    fun cancelEmailAuthRequests() {
        emailAuthRequestJob?.cancel()
        emailAuthRequestJob = null
        emailAuthSending = false
        emailAuthVerifying = false
        clearEmailAuthEvents()
    }

    // 丢弃通道中尚未被消费的旧事件。
    private fun clearEmailAuthEvents() {
        // tryReceive never suspends. The loop ends at the first failed receive, meaning the
        // channel is empty or closed.
        while (emailAuthEventChannel.tryReceive().isSuccess) Unit
    }

    suspend fun member(): AppResult<Member> = repository.member()

    suspend fun memberRank(type: String): AppResult<MemberRankResult> = repository.memberRank(type)

    // Holds one SyviniaRepository and one VoiceBusRepository for the ViewModel's lifetime. Almost
    // every method hands its arguments unchanged to one of them and returns its AppResult.

    suspend fun updateMemberNickname(nickname: String): AppResult<Member> = repository.updateMemberNickname(nickname)

    suspend fun checkIn(): AppResult<CheckInResult> = repository.checkIn()

    suspend fun payPackages(): AppResult<List<RechargePackage>> = repository.payPackages()

    suspend fun payPackageList(): AppResult<RechargePackageList> = repository.payPackageList()

    suspend fun payCreate(packageId: String, payType: String): AppResult<RechargeOrder> = repository.payCreate(packageId, payType)

    suspend fun payStatus(orderNo: String): AppResult<RechargeStatus> = repository.payStatus(orderNo)

    suspend fun payOrders(): AppResult<List<RechargeOrder>> = repository.payOrders()

    /**
     * All five values, including the challenge id, go to the repository unchanged; this layer does
     * not compare password with password2.
     */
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
     * Returns an empty list when there is no member id, and also when the store has nothing saved.
     */
    fun wenMessages(): List<WenChatMessage> {
        return repository.memberId?.let { wenConversationStore.load(it) }.orEmpty()
    }

    /**
     * Saving is skipped silently while no member id is known.
     */
    fun saveWenMessages(messages: List<WenChatMessage>) {
        repository.memberId?.let {
            wenConversationStore.save(it, messages)
        }
    }

    /**
     * Returns the list the store gives back after the removal, or an empty list when there is no
     * member id.
     */
    fun removeWenMessage(messageId: String): List<WenChatMessage> {
        return repository.memberId?.let { wenConversationStore.remove(it, messageId) }.orEmpty()
    }

    fun removeWenMessages(messageIds: Set<String>): List<WenChatMessage> {
        return repository.memberId?.let { wenConversationStore.remove(it, messageIds) }.orEmpty()
    }

    /**
     * Passes the member id to the store's clear through a function reference; nothing happens
     * without one.
     */
    fun clearWenMessages() {
        repository.memberId?.let(wenConversationStore::clear)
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
     * Forwards the defaults when the caller omits them: 60 entries and empty start and end dates.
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
     * withAi defaults to true and confirmCharge to false. Both are forwarded together with the
     * conditions map, which is empty by default.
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

    suspend fun financeLive(page: Int = 1, size: Int = 20, sinceId: String = "", forceRefresh: Boolean = false): AppResult<FinanceLiveResult> {
        return repository.financeLive(page, size, sinceId, forceRefresh)
    }

    suspend fun farmEntry(): AppResult<FarmEntry> = repository.farmEntry()

    suspend fun farmState(): AppResult<FarmState> = repository.farmState()

    suspend fun farmAudioCues(): AppResult<FarmAudioCueCatalog> = repository.farmAudioCues()

    suspend fun farmExploreEntry(): AppResult<FarmExploreEnvelope> = repository.farmExploreEntry()

    suspend fun farmExploreState(): AppResult<FarmExploreEnvelope> = repository.farmExploreState()

    /**
     * After action come 18 optional parameters: stepNo is an Int defaulting to 0, and the rest are
     * strings defaulting to empty. All are forwarded by position, so any new field must follow the
     * repository's parameter order.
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
        return repository.farmExploreAction(
            action, actionId, runId, stepNo, nodeToken, tendencyId, routeThemeId, mainAromaId,
            supportAromaIds, useToken, choiceId, skillId, turnToken, rewardId, aromaId, toolId,
            lootId, replaceLootId, confirmAction
        )
    }

    suspend fun farmNewGame(confirmReset: Boolean = false): AppResult<FarmState> = repository.farmNewGame(confirmReset)

    /**
     * After action come 27 optional strings, forwarded by position. A swap between two of them
     * would still compile, so the order below must match the repository's exactly.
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
        confirmAction: String = "",
        infusionMode: String = ""
    ): AppResult<FarmState> {
        return repository.farmAction(
            action, cropId, landIndex, orderId, taskId, recipeId, jobId, visitorOrderId,
            collectionId, harvestMode, itemType, itemId, needCount, plotIndex, visitorSlot,
            storyOrderId, collectionCategory, aromaId, toolId, stoneId, opponentId, strategy,
            medalId, battleId, skillId, turnToken, confirmAction, infusionMode
        )
    }

    suspend fun farmTrialEntry(): AppResult<FarmTrialResult> = repository.farmTrialEntry()

    suspend fun farmTrialState(): AppResult<FarmTrialResult> = repository.farmTrialState()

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
     * Defaults to page 1 and filter "all"; memberMailList below uses the same defaults.
     */
    suspend fun farmMailList(page: Int = 1, filter: String = "all"): AppResult<FarmMailList> = repository.farmMailList(page, filter)

    suspend fun farmMailSummary(): AppResult<FarmMailSummary> = repository.farmMailSummary()

    suspend fun farmMailOpen(mailId: Int): AppResult<FarmMailDetail> = repository.farmMailOpen(mailId)

    suspend fun farmMailClaim(mailId: Int): AppResult<FarmMailClaimResult> = repository.farmMailClaim(mailId)

    suspend fun farmMailClaimAll(): AppResult<FarmMailClaimResult> = repository.farmMailClaimAll()

    suspend fun farmMailDelete(mailId: Int): AppResult<FarmMailDeleteResult> = repository.farmMailDelete(mailId)

    suspend fun memberMailSummary(): AppResult<MemberMailSummary> = repository.memberMailSummary()

    suspend fun memberMailList(page: Int = 1, filter: String = "all"): AppResult<MemberMailList> = repository.memberMailList(page, filter)


    suspend fun memberMailOpen(mailId: Int): AppResult<MemberMailDetail> {
        return repository.memberMailOpen(mailId)
    }

    suspend fun memberMailClaim(mailId: Int): AppResult<MemberMailClaimResult> {
        return repository.memberMailClaim(mailId)
    }

    suspend fun memberMailClaimAll(): AppResult<MemberMailClaimResult> {
        return repository.memberMailClaimAll()
    }

    suspend fun memberMailDelete(mailId: Int): AppResult<MemberMailDeleteResult> {
        return repository.memberMailDelete(mailId)
    }

    suspend fun farmFateList(page: Int = 1, category: String = ""): AppResult<FarmFateList> {
        return repository.farmFateList(page, category)
    }

    suspend fun farmFateDetail(postId: Int): AppResult<FarmFateDetail> {
        return repository.farmFateDetail(postId)
    }

    suspend fun farmFateMy(): AppResult<FarmFateMyPost> {
        return repository.farmFateMy()
    }

    suspend fun farmFateSubmit(category: String, body: String, contact: String = ""): AppResult<FarmFateSubmitResult> {
        return repository.farmFateSubmit(category, body, contact)
    }

    suspend fun farmFateLike(postId: Int): AppResult<FarmFateLikeResult> {
        return repository.farmFateLike(postId)
    }

    suspend fun farmFatePin(): AppResult<FarmFatePinResult> {
        return repository.farmFatePin()
    }

    suspend fun weatherCitySearch(query: String, size: Int = 20): AppResult<WeatherCitySearchResult> {
        return repository.weatherCitySearch(query, size)
    }

    /**
     * type defaults to "summary" and is forwarded unchanged.
     */
    suspend fun weatherQueryByCityId(cityId: String, type: String = "summary"): AppResult<WeatherResult> {
        return repository.weatherQueryByCityId(cityId, type)
    }

    suspend fun dictionaryQuery(query: String): AppResult<DictionaryResult> {
        return repository.dictionaryQuery(query)
    }

    suspend fun dreamCategories(): AppResult<List<DreamCategory>> {
        return repository.dreamCategories()
    }

    suspend fun dreamSearch(query: String, page: Int, size: Int = 20): AppResult<DreamListResult> {
        return repository.dreamSearch(query, page, size)
    }

    suspend fun dreamList(categoryId: String, page: Int, size: Int = 20): AppResult<DreamListResult> {
        return repository.dreamList(categoryId, page, size)
    }

    suspend fun dreamDetail(id: String): AppResult<DreamArticle> {
        return repository.dreamDetail(id)
    }

    suspend fun expressQuery(company: String, number: String, receiverPhone: String): AppResult<ExpressResult> {
        return repository.expressQuery(company, number, receiverPhone)
    }

    suspend fun numberToolsQuery(
        tool: String,
        name: String,
        birthdate: String,
        phone: String,
        gender: String,
        qq: String,
        idcard: String
    ): AppResult<NumberToolResult> {
        return repository.numberToolsQuery(tool, name, birthdate, phone, gender, qq, idcard)
    }

    suspend fun zodiacToolsQuery(
        tool: String,
        period: String,
        sign: String,
        sign1: String,
        sign2: String,
        zodiac: String,
        zodiac1: String,
        zodiac2: String,
        birthdate: String
    ): AppResult<ZodiacToolResult> {
        return repository.zodiacToolsQuery(tool, period, sign, sign1, sign2, zodiac, zodiac1, zodiac2, birthdate)
    }

    /**
     * Sixteen strings are forwarded by position in the same order as declared here; the caller
     * passes empty strings for fields a tool does not use.
     */
    suspend fun nameToolsQuery(
        tool: String,
        surname: String,
        givenname: String,
        gender: String,
        nameLen: String,
        birthdate: String,
        hour: String,
        minute: String,
        wuhang: String,
        firstChar: String,
        taboo: String,
        companyName: String,
        industry: String,
        hanzi: String,
        bushou: String,
        zbh: String
    ): AppResult<NameToolResult> {
        return repository.nameToolsQuery(
            tool,
            surname,
            givenname,
            gender,
            nameLen,
            birthdate,
            hour,
            minute,
            wuhang,
            firstChar,
            taboo,
            companyName,
            industry,
            hanzi,
            bushou,
            zbh
        )
    }

    suspend fun promptLibraryVersion(): AppResult<PromptLibraryVersion> {
        return repository.promptLibraryVersion()
    }

    suspend fun promptLibraryData(): AppResult<PromptLibraryData> {
        return repository.promptLibraryData()
    }

    suspend fun brailleData(): AppResult<ApiBrailleData> {
        return repository.brailleData()
    }

    suspend fun clothingData(): AppResult<ApiClothingData> {
        return repository.clothingData()
    }

    suspend fun clothingAiAdvice(
        request: ClothingAiAdviceRequest,
        dryRun: Boolean,
        confirmCharge: Boolean
    ): AppResult<ClothingAiAdviceResult> {
        return repository.clothingAiAdvice(request, dryRun, confirmCharge)
    }

    suspend fun stockWatchlist(): AppResult<List<FavoriteItem>> {
        return repository.stockWatchlist()
    }

    suspend fun zhengduRankingThreads(orderBy: String, page: Int): AppResult<ZhengduThreadPage> {
        return zhengduForumRepository.rankingThreads(orderBy, page)
    }

    suspend fun zhengduForumBoards(): AppResult<List<ZhengduBoard>> {
        return zhengduForumRepository.forumBoards()
    }

    suspend fun zhengduForumThreads(fid: String, page: Int): AppResult<ZhengduThreadPage> {
        return zhengduForumRepository.forumThreads(fid, page)
    }

    suspend fun zhengduThreadCategories(fid: String): AppResult<List<ZhengduThreadCategory>> {
        return zhengduForumRepository.threadCategories(fid)
    }

    suspend fun zhengduPublishThread(
        fid: String,
        subject: String,
        message: String,
        selectedCategories: List<ZhengduThreadCategory>
    ): AppResult<Unit> {
        return zhengduForumRepository.publishThread(fid, subject, message, selectedCategories)
    }

    suspend fun zhengduUserThreads(page: Int): AppResult<ZhengduThreadPage> {
        return zhengduForumRepository.userThreads(page)
    }

    suspend fun zhengduUserPosts(page: Int): AppResult<ZhengduThreadPage> {
        return zhengduForumRepository.userPosts(page)
    }

    suspend fun zhengduSearchThreads(keyword: String, page: Int): AppResult<ZhengduThreadPage> {
        return zhengduForumRepository.searchThreads(keyword, page)
    }

    /**
     * Passes both the thread's tid and the thread itself, so the repository has the id and the
     * list-level data together.
     */
    suspend fun zhengduThreadDetail(thread: ZhengduThread, page: Int): AppResult<ZhengduThreadDetail> {
        return zhengduForumRepository.threadDetail(thread.tid, page, thread)
    }

    suspend fun zhengduLogin(username: String, password: String): AppResult<ZhengduAuth> {
        return zhengduForumRepository.login(username, password)
    }

    suspend fun zhengduReply(fid: String, tid: String, message: String, pid: String = ""): AppResult<Unit> {
        return zhengduForumRepository.reply(fid, tid, message, pid)
    }

    suspend fun zhengduEdit(
        fid: String,
        pid: String,
        subject: String?,
        message: String,
        typeIds: Map<String, String>
    ): AppResult<Unit> {
        return zhengduForumRepository.edit(fid, pid, subject, message, typeIds)
    }

    fun zhengduFootprints(): List<ZhengduThread> {
        return zhengduForumRepository.footprints()
    }

    fun zhengduReadingMemory(threadId: String): ForumReadingMemory? {
        return zhengduReadingMemoryStore.get(threadId)
    }

    /**
     * Nothing is saved when either the thread id or the post id is blank. The title prefers the
     * detail's subject and falls back to the list subject. The page is the detail's page at the
     * moment of saving.
     */
    fun saveZhengduReadingMemory(thread: ZhengduThread, detail: ZhengduThreadDetail, post: ZhengduPost) {
        if (thread.tid.isBlank() || post.pid.isBlank()) return
        zhengduReadingMemoryStore.save(
            ForumReadingMemory(
                source = "zhengdu",
                threadId = thread.tid,
                title = detail.subject.ifBlank { thread.subject },
                page = detail.page,
                postId = post.pid,
                floorName = post.floorName,
                savedAt = System.currentTimeMillis()
            )
        )
    }

    fun zhengduLogout() {
        zhengduForumRepository.logout()
    }

    suspend fun baoyiRankingThreads(type: String, page: Int): AppResult<BaoyiThreadPage> {
        return baoyiForumRepository.rankingThreads(type, page)
    }

    suspend fun baoyiBoards(): AppResult<List<BaoyiBoard>> {
        return baoyiForumRepository.boards()
    }

    suspend fun baoyiSectionThreads(sectionId: String, page: Int): AppResult<BaoyiThreadPage> {
        return baoyiForumRepository.sectionThreads(sectionId, page)
    }

    suspend fun baoyiMyThreads(page: Int): AppResult<BaoyiThreadPage> {
        return baoyiForumRepository.myThreads(page)
    }

    suspend fun baoyiMyReplies(page: Int): AppResult<BaoyiThreadPage> {
        return baoyiForumRepository.myReplies(page)
    }

    suspend fun baoyiFavorites(page: Int): AppResult<BaoyiThreadPage> {
        return baoyiForumRepository.favorites(page)
    }

    suspend fun baoyiSearch(keyword: String, page: Int): AppResult<BaoyiThreadPage> {
        return baoyiForumRepository.search(keyword, page)
    }

    suspend fun baoyiThreadDetail(thread: BaoyiThread, page: Int): AppResult<BaoyiThreadDetail> {
        return baoyiForumRepository.threadDetail(thread, page)
    }

    suspend fun baoyiMember(): AppResult<BaoyiMember> {
        return baoyiForumRepository.member()
    }

    suspend fun baoyiLogin(username: String, password: String): AppResult<BaoyiAuth> {
        return baoyiForumRepository.login(username, password)
    }

    suspend fun baoyiPublish(sectionId: String, title: String, body: String): AppResult<Unit> {
        return baoyiForumRepository.publish(sectionId, title, body)
    }

    suspend fun baoyiReply(postId: String, body: String, parentPostId: String = ""): AppResult<Unit> {
        return baoyiForumRepository.reply(postId, body, parentPostId)
    }

    suspend fun baoyiEditPost(postId: String, sectionId: String, title: String, body: String): AppResult<Unit> {
        return baoyiForumRepository.editPost(postId, sectionId, title, body)
    }

    suspend fun baoyiEditReply(postId: String, replyId: String, parentPostId: String, body: String): AppResult<Unit> {
        return baoyiForumRepository.editReply(postId, replyId, parentPostId, body)
    }

    fun baoyiFootprints(): List<BaoyiThread> {
        return baoyiForumRepository.footprints()
    }

    fun baoyiReadingMemory(threadId: String): ForumReadingMemory? {
        return baoyiReadingMemoryStore.get(threadId)
    }

    /**
     * Applies the same rule for baoyi, using the thread and floor ids and the detail's
     * currentPage.
     */
    fun saveBaoyiReadingMemory(thread: BaoyiThread, detail: BaoyiThreadDetail, floor: BaoyiPostFloor) {
        if (thread.id.isBlank() || floor.id.isBlank()) return
        baoyiReadingMemoryStore.save(
            ForumReadingMemory(
                source = "baoyi",
                threadId = thread.id,
                title = detail.title.ifBlank { thread.title },
                page = detail.currentPage,
                postId = floor.id,
                floorName = floor.floorName,
                savedAt = System.currentTimeMillis()
            )
        )
    }

    fun baoyiLogout() {
        baoyiForumRepository.logout()
    }

    suspend fun aimangRankingThreads(view: String, page: Int): AppResult<AimangThreadPage> {
        return aimangForumRepository.rankingThreads(view, page)
    }

    suspend fun aimangBoards(): AppResult<List<AimangBoard>> {
        return aimangForumRepository.boards()
    }

    suspend fun aimangForumThreads(fid: String, page: Int): AppResult<AimangThreadPage> {
        return aimangForumRepository.forumThreads(fid, page)
    }

    suspend fun aimangSearch(keyword: String, page: Int): AppResult<AimangThreadPage> {
        return aimangForumRepository.search(keyword, page)
    }

    suspend fun aimangMyThreads(page: Int): AppResult<AimangThreadPage> {
        return aimangForumRepository.myThreads(page)
    }

    suspend fun aimangMyReplies(page: Int): AppResult<AimangThreadPage> {
        return aimangForumRepository.myReplies(page)
    }

    suspend fun aimangThreadDetail(thread: AimangThread, page: Int): AppResult<AimangThreadDetail> {
        return aimangForumRepository.threadDetail(thread, page)
    }

    suspend fun aimangLogin(username: String, password: String): AppResult<AimangAuth> {
        return aimangForumRepository.login(username, password)
    }

    suspend fun aimangPublish(fid: String, title: String, message: String): AppResult<Unit> {
        return aimangForumRepository.publish(fid, title, message)
    }

    suspend fun aimangReply(tid: String, message: String, replyPostId: String = ""): AppResult<Unit> {
        return aimangForumRepository.reply(tid, message, replyPostId)
    }

    suspend fun aimangEdit(fid: String, tid: String, pid: String, subject: String, message: String): AppResult<Unit> {
        return aimangForumRepository.edit(fid, tid, pid, subject, message)
    }

    fun aimangFootprints(): List<AimangThread> {
        return aimangForumRepository.footprints()
    }

    fun aimangReadingMemory(threadId: String): ForumReadingMemory? {
        return aimangReadingMemoryStore.get(threadId)
    }


    /**
     * Nothing is saved when the thread or post id is blank.
     */
    fun saveAimangReadingMemory(thread: AimangThread, detail: AimangThreadDetail, post: AimangPost) {
        if (thread.tid.isBlank() || post.pid.isBlank()) return
        // The detail title wins, and the list title fills in only when it is blank. savedAt
        // holds epoch milliseconds from System.currentTimeMillis().
        aimangReadingMemoryStore.save(
            ForumReadingMemory(
                source = "aimang",
                threadId = thread.tid,
                title = detail.title.ifBlank { thread.title },
                page = detail.page,
                postId = post.pid,
                floorName = post.floorName,
                savedAt = System.currentTimeMillis()
            )
        )
    }

    /**
     * The tatans and dmq members below take their return types from the repository calls they
     * forward to.
     */
    fun aimangLogout() = aimangForumRepository.logout()
    suspend fun tatansRanking(tab: String, page: Int) = tatansForumRepository.ranking(tab, page)
    suspend fun tatansTags() = tatansForumRepository.tags()
    suspend fun tatansTagThreads(tagName: String, page: Int) = tatansForumRepository.tagThreads(tagName, page)
    suspend fun tatansUserThreads(kind: String, page: Int) = tatansForumRepository.userThreads(kind, page)
    suspend fun tatansThreadDetail(thread: TatansThread) = tatansForumRepository.threadDetail(thread)
    suspend fun tatansLogin(phone: String, password: String) = tatansForumRepository.login(phone, password)
    suspend fun tatansPublish(title: String, content: String, tagName: String) = tatansForumRepository.publish(title, content, tagName)
    suspend fun tatansReply(topicId: String, content: String, commentId: String = "") = tatansForumRepository.reply(topicId, content, commentId)
    suspend fun tatansEditTopic(topicId: String, title: String, content: String) = tatansForumRepository.editTopic(topicId, title, content)
    suspend fun tatansEditComment(commentId: String, content: String) = tatansForumRepository.editComment(commentId, content)
    fun tatansRecent() = tatansForumRepository.recent()
    fun tatansSearch(keyword: String) = tatansForumRepository.search(keyword)
    fun tatansReadingMemory(threadId: String): ForumReadingMemory? = tatansReadingMemoryStore.get(threadId)

    /**
     * The page is always written as 1 here, while the other forums store the detail's page.
     */
    fun saveTatansReadingMemory(thread: TatansThread, detail: TatansThreadDetail, post: TatansPost) {
        if (thread.tid.isBlank() || post.pid.isBlank()) return
        tatansReadingMemoryStore.save(
            ForumReadingMemory(
                source = "tatans",
                threadId = thread.tid,
                title = detail.title.ifBlank { thread.title },
                page = 1,
                postId = post.pid,
                floorName = post.floorName,
                savedAt = System.currentTimeMillis()
            )
        )
    }

    suspend fun dmqRanking(tab: String, page: Int) = dmqForumRepository.ranking(tab, page)
    suspend fun dmqSections() = dmqForumRepository.sections()
    suspend fun dmqSectionThreads(sectionId: String, page: Int) = dmqForumRepository.sectionThreads(sectionId, page)
    suspend fun dmqMyTopics(page: Int) = dmqForumRepository.myTopics(page)
    suspend fun dmqSearch(keyword: String, page: Int) = dmqForumRepository.search(keyword, page)
    /**
     * The dmq forum reuses the tatans thread, detail and post types, and dmqAuth is a TatansAuth.
     */
    suspend fun dmqThreadDetail(thread: TatansThread, page: Int) = dmqForumRepository.threadDetail(thread, page)
    suspend fun dmqLogin(username: String, password: String) = dmqForumRepository.login(username, password)
    suspend fun dmqLogout() = dmqForumRepository.logout()
    suspend fun dmqPublish(sectionId: String, title: String, content: String) = dmqForumRepository.publish(sectionId, title, content)
    suspend fun dmqReply(tid: String, content: String, replyId: String = "") = dmqForumRepository.reply(tid, content, replyId)

    suspend fun dmqEdit(
        tid: String,
        postId: String,
        isTopic: Boolean,
        title: String,
        content: String
    ) = dmqForumRepository.edit(tid, postId, isTopic, title, content)

    fun dmqReadingMemory(threadId: String): ForumReadingMemory? = dmqReadingMemoryStore.get(threadId)
    fun dmqRecent() = dmqForumRepository.recent()

    /**
     * Uses the same guard and title fallback as tatans, but records detail.page.
     */
    fun saveDmqReadingMemory(thread: TatansThread, detail: TatansThreadDetail, post: TatansPost) {
        if (thread.tid.isBlank() || post.pid.isBlank()) return
        dmqReadingMemoryStore.save(
            ForumReadingMemory(
                source = "dmq",
                threadId = thread.tid,
                title = detail.title.ifBlank { thread.title },
                page = detail.page,
                postId = post.pid,
                floorName = post.floorName,
                savedAt = System.currentTimeMillis()
            )
        )
    }

    /**
     * Ends only the tatans forum session.
     */
    fun tatansLogout() = tatansForumRepository.logout()
    /**
     * Ends only the main member session through the repository. Each forum session has its own
     * logout method above.
     */
    fun logout() = repository.logout()

}
