package cn.syvinia.app.ui

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import cn.syvinia.app.model.AibaseDailyArticle
import cn.syvinia.app.model.AibaseDailyListResult
import cn.syvinia.app.model.AimangAuth
import cn.syvinia.app.model.Announcement
import cn.syvinia.app.model.ArticleDetail
import cn.syvinia.app.model.ArticleSummary
import cn.syvinia.app.model.AssessmentScale
import cn.syvinia.app.model.BaoyiAuth
import cn.syvinia.app.model.Category
import cn.syvinia.app.model.HomeModuleSettings
import cn.syvinia.app.model.KnowledgeDetail
import cn.syvinia.app.model.Member
import cn.syvinia.app.model.MemberPointsRankItem
import cn.syvinia.app.model.NoticeBootstrap
import cn.syvinia.app.model.NoticeDetail
import cn.syvinia.app.model.NoticeMinePage
import cn.syvinia.app.model.NoticePage
import cn.syvinia.app.model.NoticeSettings
import cn.syvinia.app.model.NoticeSubmission
import cn.syvinia.app.model.NoticeSubmissionRequest
import cn.syvinia.app.model.NoticeWithdrawal
import cn.syvinia.app.model.NvdacnArticle
import cn.syvinia.app.model.NvdacnCategory
import cn.syvinia.app.model.NvdacnListResult
import cn.syvinia.app.model.RememberedLogin
import cn.syvinia.app.model.ResourceActionResult
import cn.syvinia.app.model.ResourceDetail
import cn.syvinia.app.model.ResourceDraft
import cn.syvinia.app.model.ResourcePage
import cn.syvinia.app.model.ResourceSummary
import cn.syvinia.app.model.SinaNewsArticle
import cn.syvinia.app.model.SinaNewsCategory
import cn.syvinia.app.model.SinaNewsListResult
import cn.syvinia.app.model.TatansAuth
import cn.syvinia.app.model.TopSettings
import cn.syvinia.app.model.TutorialActionResult
import cn.syvinia.app.model.TutorialCatalog
import cn.syvinia.app.model.TutorialDetail
import cn.syvinia.app.model.TutorialDraft
import cn.syvinia.app.model.TutorialPage
import cn.syvinia.app.model.UpdateInfo
import cn.syvinia.app.model.ZgmxArticle
import cn.syvinia.app.model.ZgmxListResult
import cn.syvinia.app.model.ZhengduAuth
import cn.syvinia.app.model.ZolNewsArticle
import cn.syvinia.app.model.ZolNewsCategory
import cn.syvinia.app.model.ZolNewsListResult
import cn.syvinia.app.repository.AimangForumRepository
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.BaoyiForumRepository
import cn.syvinia.app.repository.DmqForumRepository
import cn.syvinia.app.repository.GlobalSearchCatalogStore
import cn.syvinia.app.repository.TatansForumRepository
import cn.syvinia.app.repository.VoiceBusRepository
import cn.syvinia.app.repository.ZhengduForumRepository
import cn.syvinia.app.repository.SyviniaRepository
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
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Single entry point for the UI to every repository and local store. Each store is built from the
 * Application, not an Activity, so the store objects live as long as the ViewModel and survive
 * screen rotation. Assessment and email sign-in state are kept in the SavedStateHandle, so they
 * are also restored after the process is recreated.
 */
class MainViewModel(
    application: Application,
    savedStateHandle: SavedStateHandle
) : AndroidViewModel(application), AssessmentReportGateway {
    /**
     * All timeouts are in milliseconds, for example 15_000L is 15 seconds and 20_000L is 20
     * seconds. GLOBAL_SEARCH_PAGE_SIZE is an item count, not a time.
     */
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
     * The main repository owns the member token, the device id and the prompt-library cache. Login
     * state and the member snapshot are read from it, not stored here.
     */
    private val repository = SyviniaRepository(
        TokenStore(application),
        ClientDeviceIdStore(application),
        PromptLibraryCacheStore(application),
    )
    private val favoriteLegacyMigrationStore = FavoriteLegacyMigrationStore(application)
    private val globalSearchCatalogStore = GlobalSearchCatalogStore(application)
    private val voiceBusRepository = VoiceBusRepository()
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
     * Each forum gets its own store name and tag. Sharing a pair between two forums would put
     * their reading positions in the same store.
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
    private val jobPublishDraftStore = JobPublishDraftStore(application)
    private val radioCacheStore = RadioCacheStore(application)
    private val tvCacheStore = TvCacheStore(application)
    private val wenConversationStore = WenConversationStore(application)
    val assessmentSession = AssessmentSessionState(savedStateHandle)
    /**
     * This machine runs in viewModelScope, so its work is cancelled when the ViewModel is cleared.
     * It shares the SavedStateHandle, so charge states outlive process recreation.
     */
    private val assessmentReportChargeStateMachine =
        AssessmentReportChargeStateMachine(savedStateHandle, viewModelScope)
    override val assessmentReportChargeStates: StateFlow<Map<String, AssessmentReportChargeState>> =
        assessmentReportChargeStateMachine.states
    val emailAuthSession = EmailAuthSessionState(savedStateHandle)
    /**
     * BUFFERED means a send does not wait until the buffer is full. receiveAsFlow hands each event
     * to exactly one collector. Events sent while no screen is collecting stay queued and are
     * delivered on the next collect, never replayed twice.
     */
    private val emailAuthEventChannel = Channel<EmailAuthEvent>(Channel.BUFFERED)
    val emailAuthEvents: Flow<EmailAuthEvent> = emailAuthEventChannel.receiveAsFlow()

    private var assessmentScaleCache: List<AssessmentScale>? = null
    /**
     * Busy and sending flags can only be changed inside this class. Screens read them to decide
     * whether to start another request.
     */
    var memberLoginBusy: Boolean = false
        private set
    private var emailAuthRequestJob: Job? = null
    var emailAuthSending: Boolean = false
        private set
    var emailAuthVerifying: Boolean = false
        private set

    /**
     * Recomputed on every read from the stored token. A null, empty or whitespace-only token all
     * count as logged out.
     */
    val isLoggedIn: Boolean get() = !repository.token.isNullOrBlank()
    val rememberedLogin: RememberedLogin get() = repository.rememberedLogin
    val memberSnapshot: Member? get() = repository.memberSnapshot
    /**
     * Each forum signs in on its own. Being logged in to one says nothing about the others, and
     * here "logged in" only means that forum's auth object is non-null.
     */
    val isZhengduLoggedIn: Boolean get() = zhengduForumRepository.auth != null
    val isBaoyiLoggedIn: Boolean get() = baoyiForumRepository.auth != null
    val isAimangLoggedIn: Boolean get() = aimangForumRepository.auth != null
    val isTatansLoggedIn: Boolean get() = tatansForumRepository.auth != null
    val isDmqLoggedIn: Boolean get() = dmqForumRepository.auth != null
    val zhengduAuth: ZhengduAuth? get() = zhengduForumRepository.auth
    val baoyiAuth: BaoyiAuth? get() = baoyiForumRepository.auth
    val aimangAuth: AimangAuth? get() = aimangForumRepository.auth
    val tatansAuth: TatansAuth? get() = tatansForumRepository.auth
    /**
     * The DMQ forum repository hands back the same TatansAuth type that the Tatans forum uses.
     */
    val dmqAuth: TatansAuth? get() = dmqForumRepository.auth

    suspend fun categories(): AppResult<List<Category>> = repository.categories()
    suspend fun announcement(): AppResult<Announcement> = repository.announcement()
    suspend fun noticeBootstrap(): AppResult<NoticeBootstrap> = repository.noticeBootstrap()
    /**
     * With no arguments this asks for the first page of 20 notices.
     */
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
     * The page size is fixed at 20 here. Only the page number comes from the caller, so page 3
     * covers items 41 to 60 if pages are 1-based.
     */
    suspend fun articles(categoryId: String, subcategoryId: String?, page: Int): AppResult<List<ArticleSummary>> =
        repository.articles(categoryId, subcategoryId, page, 20)

    suspend fun article(id: String): AppResult<ArticleDetail> = repository.article(id)
    suspend fun knowledgeDetail(id: String): AppResult<KnowledgeDetail> = repository.knowledgeDetail(id)
    /**
     * The page size is fixed at 20. A null cll is passed on unchanged to the repository.
     */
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
    /**
     * Two overloads: this one always asks for 20 items, and the next one lets the caller choose
     * the size.
     */
    suspend fun zgmxList(page: Int): AppResult<ZgmxListResult> = repository.zgmxList(page, 20)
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
     * Same as the overload above, plus a subcategory. The subcategory may be null and is passed
     * through as is.
     */
    suspend fun zolNewsList(
        category: String,
        subcategory: String?,
        page: Int,
        size: Int = 20
    ): AppResult<ZolNewsListResult> =
        repository.zolNewsList(category, subcategory, page, size)
    suspend fun zolNewsDetail(id: String): AppResult<ZolNewsArticle> = repository.zolNewsDetail(id)

}
