/*
 * Turns the app's feature requests into calls on SyviniaApiService and returns each outcome as an
 * AppResult, so screens get either a parsed model or a Chinese error message instead of an
 * exception. Most public suspend methods first check or clamp their inputs and read the member
 * token through requireToken. They then call one of four service instances and pass the JSON
 * through unwrapDataOrThrow and then parseObject, parseList or a dedicated response parser.
 * Wrappers such as call, chinaScienceCall, noticeCall, memberMailCall, assessmentCall and
 * emailAuthCall turn thrown errors into AppResult.Error and let coroutine cancellation propagate.
 * Login, registration and remembered-login methods write sessions back into TokenStore, and
 * maintainLogin and forgetRememberedLogin share rememberMutex, so remembered credentials are
 * enrolled, refreshed or forgotten one at a time. Resource and job writes build raw OkHttp
 * requests that executeJson runs on the IO dispatcher.
 */
package cn.syvinia.app.repository

import android.content.ContentResolver
import android.net.Uri
import cn.syvinia.app.api.ApiClient
import cn.syvinia.app.api.AppHttpClients
import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.AibaseDailyArticle
import cn.syvinia.app.model.AibaseDailyListResult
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
import cn.syvinia.app.model.AssessmentScalePolicy
import cn.syvinia.app.model.AssessmentShareResult
import cn.syvinia.app.model.AssessmentStatus
import cn.syvinia.app.model.AssessmentWenAnswer
import cn.syvinia.app.model.AssessmentWenPrepared
import cn.syvinia.app.model.BilibiliVideoDetail
import cn.syvinia.app.model.Category
import cn.syvinia.app.model.CheckInResult
import cn.syvinia.app.model.ChinaScienceCategories
import cn.syvinia.app.model.ChinaScienceCategory
import cn.syvinia.app.model.ChinaScienceDetail
import cn.syvinia.app.model.ChinaSciencePage
import cn.syvinia.app.model.ClothingAiAdviceRequest
import cn.syvinia.app.model.ClothingAiAdviceResult
import cn.syvinia.app.model.CloudClipboardClearResult
import cn.syvinia.app.model.CloudClipboardData
import cn.syvinia.app.model.CloudClipboardFileClearResult
import cn.syvinia.app.model.CloudClipboardFileInfo
import cn.syvinia.app.model.CloudClipboardFileRules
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
import cn.syvinia.app.model.EmailChallenge
import cn.syvinia.app.model.EmailVerifyResult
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
import cn.syvinia.app.model.MemberSecurityQuestionResult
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
import cn.syvinia.app.model.PromptLibraryData
import cn.syvinia.app.model.PromptLibraryVersion
import cn.syvinia.app.model.RadioRegion
import cn.syvinia.app.model.RadioReplayCategory
import cn.syvinia.app.model.RadioReplayDate
import cn.syvinia.app.model.RadioReplayPlay
import cn.syvinia.app.model.RadioReplayProgram
import cn.syvinia.app.model.RadioReplayStation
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
import cn.syvinia.app.model.StockPickerTemplate
import cn.syvinia.app.model.StockPickerTemplatePage
import cn.syvinia.app.model.StockPickerTemplateSaveResult
import cn.syvinia.app.model.StockQuote
import cn.syvinia.app.model.StockRankResult
import cn.syvinia.app.model.TagCategory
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
import cn.syvinia.app.model.WeatherCity
import cn.syvinia.app.model.WeatherCitySearchResult
import cn.syvinia.app.model.WeatherResult
import cn.syvinia.app.model.WebNavigationCatalog
import cn.syvinia.app.model.WenFavoriteSnapshot
import cn.syvinia.app.model.WenResult
import cn.syvinia.app.model.YuceTool
import cn.syvinia.app.model.ZgmxArticle
import cn.syvinia.app.model.ZgmxListResult
import cn.syvinia.app.model.ZodiacToolResult
import cn.syvinia.app.model.ZolNewsArticle
import cn.syvinia.app.model.ZolNewsCategory
import cn.syvinia.app.model.ZolNewsListResult
import cn.syvinia.app.storage.ClientDeviceIdStore
import cn.syvinia.app.storage.PromptLibraryCacheStore
import cn.syvinia.app.storage.TokenStore
import cn.syvinia.app.ui.PointTerm
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import okio.source

/**
 * Holds the member session through TokenStore and reaches the server through four
 * SyviniaApiService instances: api for ordinary reads and writes, chargeApi (defaulting to
 * ApiClient.noRetryService) for charged or one-shot actions, and gameApi and gameChargeApi for the
 * farm game. client is used only by executeJson for prebuilt OkHttp requests. A null
 * clientDeviceIdStore makes register, registrationChallenge and the remembered-login methods fail,
 * while login and emailVerify then send empty identity fields. A null promptLibraryCacheStore
 * means promptLibraryData has no offline fallback.
 */
class SyviniaRepository(
    private val tokenStore: TokenStore,
    private val clientDeviceIdStore: ClientDeviceIdStore? = null,
    private val promptLibraryCacheStore: PromptLibraryCacheStore? = null,
    internal val api: SyviniaApiService = ApiClient.service,
    internal val chargeApi: SyviniaApiService = ApiClient.noRetryService,
    internal val gameApi: SyviniaApiService = ApiClient.gameService,
    internal val gameChargeApi: SyviniaApiService = ApiClient.gameNoRetryService,
    private val gson: Gson = Gson(),
    private val client: OkHttpClient = AppHttpClients.standard,
) {
    /**
     * Last successfully parsed top settings, reused by cachedTopSettings. It is written together
     * with topSettingsCacheAt only when a fetch parses, so a failed fetch leaves both the previous
     * value and its timestamp in place.
     */
    private var topSettingsCache: TopSettings? = null
    /**
     * Wall-clock milliseconds of the fetch that filled topSettingsCache; cachedTopSettings
     * compares it with the current time to decide whether the cached value is still fresh.
     */
    private var topSettingsCacheAt: Long = 0L
    /**
     * Serializes maintainLogin and forgetRememberedLogin, so an enrolment, a refresh and a forget
     * never run against the remembered credential at the same time. Mutex is not reentrant, so
     * code that already holds it must not call either of these methods again.
     */
    private val rememberMutex = Mutex()
    /**
     * Shared error text for farm responses whose data does not parse into the expected model. It
     * is internal, so code outside this class in the same module can throw the same message.
     */
    internal val FARM_API_ERROR = "听香物语接口返回异常，请稍后重试。"
    /**
     * Error text thrown inside memberMailCall blocks when an open, claim or delete response does
     * not parse into its result model.
     */
    private val MEMBER_MAIL_API_ERROR = "会员邮箱接口返回异常，请稍后重试。"

    /**
     * Every read and write goes straight to tokenStore with no copy kept here, so each access sees
     * whatever the store holds at that moment, including after clearCurrent or compareAndClear.
     */
    var token: String?
        get() = tokenStore.getToken()
        set(value) {
            tokenStore.setToken(value)
        }

    /**
     * Falls back to the current token when the store has no member id, so this is null only when
     * both the member id and the token are missing.
     */
    val memberId: String?
        get() = tokenStore.getMemberId() ?: token

    val memberSnapshot: Member?
        get() = tokenStore.getMemberSnapshot()

    val rememberedLogin: RememberedLogin?
        get() = tokenStore.getRememberedLogin()

    /**
     * Each top-level category is expanded with flattenCategory, so the result is one flat list in
     * which every parent comes before its descendants.
     */
    suspend fun categories(): AppResult<List<Category>> = call {
        parseList(unwrapDataOrThrow(api.categories()), Category::class.java)
            .flatMap { category ->
                flattenCategory(category)
            }
    }

    // Any failure other than cancellation while loading the cues falls back to an empty catalog.
    suspend fun farmAudioCues(): AppResult<FarmAudioCueCatalog> = call {
        runCatching {
            // A null parse result, which happens when the data is not a JSON object, also becomes
            // an empty catalog, so this method never reports a cue-loading failure to its caller.
            parseObject(unwrapDataOrThrow(api.farmAudioCues()), FarmAudioCueCatalog::class.java)
                ?: FarmAudioCueCatalog()
        }.getOrElse { error ->
            if (error is CancellationException) throw error
            FarmAudioCueCatalog()
        }
    }

    suspend fun announcement(): AppResult<Announcement> = call {
        // parseObject returns null when the data is not a JSON object; that case is reported as an
        // error message instead of an empty announcement.
        parseObject(unwrapDataOrThrow(api.announcement()), Announcement::class.java)
            ?: error("公告暂时无法读取，请稍后重试。")
    }

    /**
     * Runs inside chinaScienceCall, so most failures reach the caller as one generic load message.
     * The request needs a member token, and a missing token keeps its login message because that
     * text survives the filter.
     */
    suspend fun chinaScienceCategories(): AppResult<List<ChinaScienceCategory>> = chinaScienceCall {
        val categories = parseObject(
            unwrapDataOrThrow(api.chinaScienceCategories(memberToken = requireToken())),
            ChinaScienceCategories::class.java,
        ) ?: error(CHINA_SCIENCE_API_ERROR)
        // The != comparison between lists is order-sensitive: the same five codes in another
        // order, a missing code or an extra sixth code all fail validation.
        val items = categories.items
        // The category list must match the expected codes exactly, with named items of a known content type.
        if (
            items.map { it.code } != CHINA_SCIENCE_CATEGORIES ||
            items.any { item -> item.name.isBlank() || item.contentType !in CHINA_SCIENCE_CONTENT_TYPES }
        ) {
            error(CHINA_SCIENCE_API_ERROR)
        }
        items
    }

    /**
     * The category and page are validated before the token is read and before any request, so an
     * invalid argument produces its own message. chinaScienceCall keeps those messages because
     * they contain the column-parameter or page wording it lets through.
     */
    suspend fun chinaScienceList(category: String, page: Int): AppResult<ChinaSciencePage> {
        return chinaScienceCall {
            val normalizedCategory = requireChinaScienceCategory(category)
            // check throws IllegalStateException with the page wording, which chinaScienceCall
            // passes through unchanged instead of the generic text.
            check(ChinaSciencePagePolicy.isValid(page)) { "页码无效，请重新输入。" }
            // The token is read only after both argument checks, so a logged-out user with a bad
            // page sees the page error first.
            val token = requireToken()
            val result = parseObject(
                unwrapDataOrThrow(api.chinaScienceList(category = normalizedCategory, page = page, memberToken = token)),
                ChinaSciencePage::class.java
            ) ?: error("中国科普内容暂时无法加载，请稍后重试。")
            // The server must echo the requested category and page and respect the fixed page size of 20.
            check(
                result.category == normalizedCategory &&
                    result.page == page &&
                    result.pageSize == 20 &&
                    ChinaSciencePagePolicy.isValid(result.totalPages) &&
                    result.items.size <= 20 &&
                    result.items.all { item ->
                        item.detailKey.isNotBlank() &&
                            item.title.isNotBlank() &&
                            item.contentType in CHINA_SCIENCE_CONTENT_TYPES
                    }
            ) { "中国科普内容暂时无法加载，请稍后重试。" }
            result
        }
    }

    suspend fun chinaScienceDetail(detailKey: String): AppResult<ChinaScienceDetail> {
        return chinaScienceCall {
            // A key that fails the pattern check never reaches the server; its message contains
            // the content-identifier wording and so survives chinaScienceCall.
            val expectedKey = requireChinaScienceDetailKey(detailKey)
            val token = requireToken()
            val detail = parseObject(
                unwrapDataOrThrow(api.chinaScienceDetail(key = expectedKey, memberToken = token)),
                ChinaScienceDetail::class.java
            ) ?: error("中国科普内容暂时无法加载，请稍后重试。")
            // The returned detail must echo the exact requested key and have a known category and
            // content type, a non-blank title and reader text and a non-negative duration; any
            // miss yields the generic load message.
            check(
                detail.detailKey == expectedKey &&
                    detail.category in CHINA_SCIENCE_CATEGORIES &&
                    detail.contentType in CHINA_SCIENCE_CONTENT_TYPES &&
                    detail.title.isNotBlank() &&
                    detail.readerText.isNotBlank() &&
                    detail.durationSeconds >= 0
            ) { "中国科普内容暂时无法加载，请稍后重试。" }
            detail
        }
    }

    suspend fun saveChinaScienceFavorite(detail: ChinaScienceDetail): AppResult<Boolean> {
        return chinaScienceCall {
            // The favorite is built through FavoriteCloudMapper from a validated key and category,
            // so a detail with an invalid key or category fails before any request is sent.
            val request = FavoriteCloudMapper.toPayload(
                FavoriteCloudMapper.fromChinaScience(
                    requireChinaScienceDetailKey(detail.detailKey),
                    detail.title,
                    requireChinaScienceCategory(detail.category),
                    detail.contentType
                )
            )
            // The unwrapped data is discarded; unwrapDataOrThrow is called only for its error
            // checks, and the method then reports true.
            unwrapDataOrThrow(
                api.chinaScienceFavoriteSave(
                    memberToken = requireToken(),
                    itemKey = request.itemKey,
                    title = request.title,
                    url = request.url,
                    routeName = request.routeName,
                    routeParams = request.routeParams,
                    itemType = request.itemType,
                    itemId = request.itemId,
                    source = request.source
                )
            )
            true
        }
    }

    suspend fun deleteChinaScienceFavorite(detailKey: String): AppResult<Boolean> {
        return chinaScienceCall {
            val expectedKey = requireChinaScienceDetailKey(detailKey)
            // The item key is built inline from the validated detail key with the
            // article:china-science: prefix, so the same detail always maps to the same key.
            val response = unwrapDataOrThrow(
                api.chinaScienceFavoriteDelete(
                    memberToken = requireToken(),
                    itemKey = "article:china-science:$expectedKey"
                )
            )
            // A missing or unreadable "removed" flag counts as removed.
            (if (response.isJsonObject) response.asJsonObject.get("removed") else null)
                ?.asBooleanSafely()
                ?: true
        }
    }

    suspend fun noticeBootstrap(): AppResult<NoticeBootstrap> {
        return noticeCall {
            // Uses the token property instead of requireToken, so a logged-out user still gets a
            // bootstrap request, sent with an empty token string.
            NoticeResponseParser.bootstrap(api.noticeBootstrap(token = token.orEmpty()))
        }
    }

    suspend fun noticeList(page: Int = 1, size: Int = 20): AppResult<NoticePage> {
        return noticeCall {
            // Clamps before sending: page 0 becomes 1, size 0 becomes 1 and size 80 becomes 50.
            NoticeResponseParser.list(
                api.noticeList(page = page.coerceAtLeast(1), size = size.coerceIn(1, 50))
            )
        }
    }

    suspend fun noticeDetail(id: Long): AppResult<NoticeDetail> {
        return noticeCall {
            // Ids of zero or below fail here as an IllegalStateException, whose message noticeCall
            // passes through unchanged.
            if (id <= 0L) throw IllegalStateException("通知记录无效，无法打开。")
            NoticeResponseParser.detail(api.noticeDetail(id = id))
        }
    }

    suspend fun noticeSettings(): AppResult<NoticeSettings> {
        return noticeCall {
            NoticeResponseParser.settings(api.noticeSettings())
        }
    }

    /**
     * Notice submission and withdrawal go through chargeApi; every other request uses api.
     */

    suspend fun noticeSubmit(request: NoticeSubmissionRequest): AppResult<NoticeSubmission> = noticeCall {
        // Requires a token; every other field, including actionId, comes straight from the request
        // object without trimming or checking here.
        NoticeResponseParser.submission(
            chargeApi.noticeSubmit(
                token = requireToken(),
                actionId = request.actionId,
                scope = request.scope,
                days = request.days,
                title = request.title,
                body = request.body,
                linkName = request.linkName,
                linkUrl = request.linkUrl,
                wechat = request.wechat,
                phone = request.phone
            )
        )
    }

    suspend fun noticeMy(): AppResult<NoticeMinePage> = noticeCall {
        NoticeResponseParser.mine(api.noticeMy(token = requireToken()))
    }

    suspend fun noticeWithdraw(id: Long, actionId: String): AppResult<NoticeWithdrawal> = noticeCall {
        // A non-positive id and a blank actionId are both rejected before the token is checked.
        if (id <= 0L || actionId.isBlank()) throw IllegalStateException("当前通知不能撤回。")
        NoticeResponseParser.withdrawal(chargeApi.noticeWithdraw(token = requireToken(), id = id, actionId = actionId))
    }

    // Falls back to the static update JSON when the update check fails.
    suspend fun updateInfo(): AppResult<UpdateInfo> = call {
        // runCatching catches any failure of the first request or of its parsing and then tries
        // the static file; an error from that second request propagates to call.
        runCatching { UpdateResponseParser.parse(api.updateCheck()) }
            .getOrElse { UpdateResponseParser.parse(api.updateJson()) }
    }

    suspend fun topSettings(): AppResult<TopSettings> = call {
        // cachedTopSettings returns TopSettings.DEFAULT on any non-cancellation error, so this
        // method reports success even when the settings request fails.
        cachedTopSettings()
    }

    suspend fun homeModuleSettings(): AppResult<HomeModuleSettings> = call {
        val data = unwrapDataOrThrow(api.homeModulesStatus())
        // Non-object data yields HomeModuleSettings.DEFAULT instead of an error, while a
        // success:false envelope still throws inside unwrapDataOrThrow.
        parseObject(data, HomeModuleSettings::class.java) ?: HomeModuleSettings.DEFAULT
    }

    suspend fun memberPointsRank(): AppResult<List<MemberPointsRankItem>> = call {
        MemberPointsRankParser.parse(api.memberPointsRank())
    }

    suspend fun memberRank(type: String): AppResult<MemberRankResult> = call {
        // Trims and lowercases with Locale.ROOT, so " Gold " becomes gold; anything outside
        // points, gold and diamond fails before the request is made.
        val rankType = type.trim().lowercase(Locale.ROOT)
        if (rankType !in setOf("points", "gold", "diamond")) throw IllegalStateException("rank type invalid")
        MemberRankParser.parse(api.memberRank(type = rankType))
    }

    suspend fun articles(categoryId: String, subcategoryId: String?, page: Int, size: Int): AppResult<List<ArticleSummary>> = call {
        // All arguments are passed through unchanged; subcategoryId may be null.
        parseList(
            unwrapDataOrThrow(api.articles(categoryId = categoryId, subcategoryId = subcategoryId, page = page, size = size)),
            ArticleSummary::class.java
        )
    }

    suspend fun article(id: String): AppResult<ArticleDetail> = call {
        parseObject(unwrapDataOrThrow(api.article(id = id)), ArticleDetail::class.java)
            ?: throw IllegalStateException("文章暂时无法打开，请稍后重试。")
    }

    // Request methods for knowledge, Itingwa, five-sing, lossless sound, TCM and stock data.
    // Each one runs its API call through call() and parses the response.

    suspend fun knowledgeDetail(id: String): AppResult<KnowledgeDetail> = call {
        val raw = api.knowledgeDetail(id = id)
        val data = unwrapDataOrThrow(raw)
        // A non-object payload maps to the explicit open-failure message instead of an empty
        // detail.
        parseObject(data, KnowledgeDetail::class.java)
            ?: throw IllegalStateException("知识库正文暂时无法打开，请稍后重试。")
    }

    suspend fun itingwaSearch(query: String, page: Int): AppResult<ItingwaSearchPage> = call {
        ItingwaResponseParser.search(api.itingwaSearch(query = query, page = page))
    }

    suspend fun itingwaDetail(id: String): AppResult<ItingwaDetail> = call {
        ItingwaResponseParser.detail(api.itingwaDetail(id = id))
    }

    suspend fun fiveSingSearch(query: String, type: String, page: Int): AppResult<FiveSingSearchPage> = call {
        val keyword = query.trim()
        // A blank keyword fails before any request; the type falls back to bz through
        // safeFiveSingType and a page of 0 or below becomes 1.
        if (keyword.isBlank()) error("请输入搜索关键词。")
        FiveSingResponseParser.search(
            api.fiveSingSearch(
                query = keyword,
                type = safeFiveSingType(type),
                page = page.coerceAtLeast(1),
            ),
        )
    }

    suspend fun fiveSingPlay(id: String, type: String): AppResult<FiveSingPlay> = call {
        // Delegates to runFiveSingPlay inside call, so any exception it throws becomes an
        // AppResult.Error.
        runFiveSingPlay(id, type)
    }

    suspend fun losslessSoundSearch(query: String, page: Int): AppResult<LosslessSoundSearchPage> = call {
        val trimmedQuery = query.trim()
        // The trimmed query is both checked and sent, and the page is floored at 1.
        if (trimmedQuery.isBlank()) throw IllegalStateException("请输入搜索关键词。")
        LosslessSoundResponseParser.search(api.losslessSoundSearch(query = trimmedQuery, page = page.coerceAtLeast(1)))
    }

    suspend fun losslessSoundDetail(id: String, detailUrl: String): AppResult<LosslessSoundDetail> = call {
        val trimmedId = id.trim()
        // Only the id is required; detailUrl is trimmed but may be blank.
        if (trimmedId.isBlank()) throw IllegalStateException("音效记录无效，无法播放。")
        LosslessSoundResponseParser.detail(api.losslessSoundDetail(id = trimmedId, detailUrl = detailUrl.trim()))
    }

    suspend fun tcmSearch(type: String, query: String, page: Int, size: Int = 20): AppResult<TcmSearchPage> = call {
        val normalizedQuery = query.trim()
        check(normalizedQuery.isNotBlank()) { "请输入查询关键词。" }
        // The parser is also handed the type, trimmed query, clamped page and size that were sent;
        // size itself is not clamped.
        TcmResponseParser.search(
            api.tcmSearch(
                type = type,
                query = normalizedQuery,
                page = page.coerceAtLeast(1),
                size = size,
            ),
            type,
            normalizedQuery,
            page.coerceAtLeast(1),
            size,
        )
    }

    suspend fun stockQuote(query: String): AppResult<StockQuote> = call {
        val normalizedQuery = query.trim()
        // A blank query fails locally with the same prompt used by every stock lookup below.
        check(normalizedQuery.isNotBlank()) { "请输入股票代码、名称或首字母。" }
        StockResponseParser.quote(
            api.stockQuote(query = normalizedQuery),
        )
    }

    /**
     * Limit defaults to 60 rows.
     */
    suspend fun stockHistory(
        query: String,
        limit: Int = 60,
        startDate: String = "",
        endDate: String = ""
    ): AppResult<StockHistoryResult> {
        return call {
        val normalizedQuery = query.trim()
        check(normalizedQuery.isNotBlank()) { "请输入股票代码、名称或首字母。" }
        // A limit below 1 is sent as 1, and blank start or end dates are sent as empty strings
        // after trimming.
        StockResponseParser.history(
            api.stockHistory(
                query = normalizedQuery,
                limit = limit.coerceAtLeast(1),
                start = startDate.trim(),
                end = endDate.trim(),
            ),
        )
    }
    }

    suspend fun stockBoards(query: String): AppResult<StockBoards> {
        return call {
        val trimmed = query.trim()
        check(trimmed.isNotBlank()) { "请输入股票代码、名称或首字母。" }
        StockResponseParser.boards(api.stockBoards(query = trimmed))
    }
    }

    suspend fun stockAnnouncements(query: String, page: Int, size: Int = 20): AppResult<StockAnnouncementResult> {
        return call {
        val trimmed = query.trim()
        check(trimmed.isNotBlank()) { "请输入股票代码、名称或首字母。" }
        // Page and size are both floored at 1, but size has no upper bound here.
        val response = api.stockAnnouncements(
            query = trimmed,
            page = page.coerceAtLeast(1),
            size = size.coerceAtLeast(1)
        )
        StockResponseParser.announcements(response)
    }
    }

    suspend fun stockGubaList(query: String, page: Int, size: Int = 20): AppResult<StockGubaListResult> {
        return call {
        val trimmed = query.trim()
        check(trimmed.isNotBlank()) { "请输入股票代码、名称或首字母。" }
        // Same rules as stockAnnouncements: trimmed non-blank query, page and size floored at 1.
        val response = api.stockGubaList(
            query = trimmed,
            page = page.coerceAtLeast(1),
            size = size.coerceAtLeast(1)
        )
        StockResponseParser.gubaList(response)
    }
    }

    suspend fun stockGubaDetail(id: String, code: String): AppResult<StockGubaDetail> {
        return call {
        val topicId = id.trim()
        check(topicId.isNotBlank()) { "股吧帖子记录无效，无法打开。" }
        // Only the topic id is required; code is trimmed and may be empty.
        val response = api.stockGubaDetail(
            id = topicId,
            code = code.trim()
        )
        StockResponseParser.gubaDetail(response)
    }
    }

    suspend fun stockRank(type: String, page: Int = 1, size: Int = 20): AppResult<StockRankResult> {
        return call {
        // Any type other than down, in any case, is sent as up: DOWN becomes down and flat becomes
        // up. Size is clamped to 1..50.
        StockResponseParser.rank(
            api.stockRank(
                type = if (type.equals("down", true)) "down" else "up",
                page = page.coerceAtLeast(1),
                size = size.coerceIn(1, 50),
            ),
        )
    }
    }

    suspend fun stockIndices(forceRefresh: Boolean = false): AppResult<StockIndicesResult> = call {
        // force is 1 when refreshing and null otherwise.
        StockResponseParser.indices(api.stockIndices(force = if (forceRefresh) 1 else null))
    }

    suspend fun stockPicker(
        mode: String,
        page: Int = 1,
        size: Int = 20,
        withAi: Boolean = true,
        confirmCharge: Boolean = false,
        conditions: Map<String, String> = emptyMap()
    ): AppResult<StockPickerResult> {
        return call {
        // Mode is trimmed and lowercased; a value outside STOCK_PICKER_SUPPORTED_MODES, such as
        // "fast", becomes strong_safe.
        val normalizedMode = mode.trim().lowercase().takeIf { it in STOCK_PICKER_SUPPORTED_MODES } ?: "strong_safe"
        // Size is clamped to 10..30, so 5 becomes 10 and 50 becomes 30; conditions with blank
        // values are dropped, and both flags travel as 1 or 0.
        StockResponseParser.picker(
            api.stockPicker(
                token = requireToken(),
                mode = normalizedMode,
                page = page.coerceAtLeast(1),
                size = size.coerceIn(10, 30),
                withAi = if (withAi) 1 else 0,
                confirmCharge = if (confirmCharge) 1 else 0,
                conditions = conditions.filterValues { it.isNotBlank() },
            ),
        )
    }
    }

    suspend fun stockPickerPresets(): AppResult<StockPickerPresetResult> = call {
        StockResponseParser.pickerPresets(api.stockPickerPresets())
    }

    suspend fun stockPickerTemplates(): AppResult<StockPickerTemplatePage> = call {
        val token = requireToken()
        StockResponseParser.pickerTemplates(api.stockPickerTemplates(token = token))
    }

    suspend fun stockPickerTemplateSave(
        name: String,
        conditions: Map<String, String>
    ): AppResult<StockPickerTemplateSaveResult> = call {
        val token = requireToken()
        // Blank condition values are removed before saving, so a key mapped to an empty string is
        // not sent at all.
        val form = conditions
            .filterValues { it.isNotBlank() }
            .toMutableMap()
        // The save endpoint answers with a template list, parsed by the same parser that
        // stockPickerTemplates uses.
        val page = StockResponseParser.pickerTemplates(
            api.stockPickerTemplateSave(
                token = token,
                name = name,
                conditions = form
            )
        )
        // The first template of that list is reported as the saved one, or an empty
        // StockPickerTemplate when the list is empty.
        StockPickerTemplateSaveResult(
            template = page.templates.firstOrNull() ?: StockPickerTemplate(),
            templates = page.templates
        )
    }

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
        // A sinceId that is blank after trimming is sent as null; force is always sent as 1 or 0,
        // unlike stockIndices, which sends null when not refreshing.
        FinanceLiveResponseParser.parse(
            api.financeLive(
                page = page.coerceAtLeast(1),
                size = size.coerceIn(1, 50),
                sinceId = sinceId.trim().ifBlank { null },
                force = if (forceRefresh) 1 else 0,
            ),
        )
    }

    suspend fun farmEntry(): AppResult<FarmEntry> = call {
        // The farm reads use gameApi and the receiver extensions of unwrapDataOrThrow and
        // parseObject, and they throw FARM_API_ERROR when the data is not a JSON object.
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
        // All parameters are passed positionally to runFarmExplore in declaration order, so adding
        // or reordering a parameter here must be matched in that function.
        runFarmExplore(
            action, actionId, runId, stepNo, nodeToken, tendencyId, routeThemeId, mainAromaId,
            supportAromaIds, useToken, choiceId, skillId, turnToken, rewardId, aromaId, toolId,
            lootId, replaceLootId, confirmAction,
        )
    }

    suspend fun farmNewGame(confirmReset: Boolean = false): AppResult<FarmState> = call {
        // Goes through gameChargeApi; confirmReset is sent as "1" when true and as an empty string
        // otherwise.
        val data = gameChargeApi.farmNewGame(
            token = requireToken(),
            confirmReset = if (confirmReset) "1" else "",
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
        infusionMode: String = "",
    ): AppResult<FarmState> = call {
        // The repository itself is the second argument and confirmAction comes third, so the
        // positional order here differs from this method's parameter order and must match
        // FarmActionRequest's constructor.
        FarmActionRequest(
            action, this, confirmAction, cropId, landIndex, orderId, taskId, recipeId, jobId,
            visitorOrderId, collectionId, harvestMode, itemType, itemId, needCount, plotIndex,
            visitorSlot, storyOrderId, collectionCategory, aromaId, toolId, stoneId, opponentId,
            strategy, medalId, battleId, skillId, turnToken, infusionMode,
        ).run()
    }


    suspend fun farmTrialEntry(): AppResult<FarmTrialResult> = call {
        val token = requireToken()
        val response = gameApi.farmTrialEntry(token = token)
        // A trial payload that is not an object is an error rather than an empty result.
        parseObject(unwrapDataOrThrow(response), FarmTrialResult::class.java)
            ?: error(FARM_API_ERROR)
    }

    suspend fun farmTrialState(): AppResult<FarmTrialResult> = call {
        val token = requireToken()
        val response = gameApi.farmTrialState(token = token)
        parseObject(unwrapDataOrThrow(response), FarmTrialResult::class.java)
            ?: error(FARM_API_ERROR)
    }

    suspend fun farmTrialAction(
        action: String,
        difficulty: String = "",
        battleId: String = "",
        skillId: String = "",
        turnToken: String = ""
    ): AppResult<FarmTrialResult> = call {
        // Delegates to runFarmTrialAction with the raw strings; nothing is trimmed or checked
        // here.
        runFarmTrialAction(action, difficulty, battleId, skillId, turnToken)
    }

    suspend fun farmGiftCode(code: String): AppResult<FarmState> = call {
        // Delegates to runFarmGiftCode inside call; the code is passed untrimmed.
        runFarmGiftCode(code)
    }

    suspend fun farmExchangePoints(points: Int): AppResult<FarmState> = call {
        // Builds a FarmExchangePointsRequest from the raw points and this repository and runs it
        // inside call; points are not validated here.
        FarmExchangePointsRequest(points, this).run()
    }

    suspend fun farmLeaderboard(limit: Int = 20): AppResult<FarmLeaderboard> = call {
        val token = requireToken()
        // limit is clamped to 1..50 and sent as a string, so 100 becomes "50"; a non-object
        // payload yields an empty leaderboard instead of an error.
        val response = gameApi.farmLeaderboard(
            token = token,
            limit = limit.coerceIn(1, 50).toString()
        )
        parseObject(unwrapDataOrThrow(response), FarmLeaderboard::class.java) ?: FarmLeaderboard()
    }

    suspend fun farmMailList(page: Int = 1, filter: String = "all"): AppResult<FarmMailList> = call {
        val token = requireToken()
        // Page is floored at 1 and a blank filter becomes all; unlike memberMailList, any other
        // filter value is sent unchanged.
        val response = gameApi.farmMailList(
            token = token,
            page = page.coerceAtLeast(1).toString(),
            filter = filter.trim().ifBlank { "all" }
        )
        parseObject(unwrapDataOrThrow(response), FarmMailList::class.java) ?: FarmMailList()
    }

    suspend fun farmMailSummary(): AppResult<FarmMailSummary> = call {
        val token = requireToken()
        val response = gameApi.farmMailSummary(token = token)
        parseObject(unwrapDataOrThrow(response), FarmMailSummary::class.java) ?: FarmMailSummary()
    }

    suspend fun farmMailOpen(mailId: Int): AppResult<FarmMailDetail> = call {
        val token = requireToken()
        // Negative mail ids become 0 before the request, as in every farm and member mail method
        // that takes an id.
        val response = gameApi.farmMailOpen(
            token = token,
            mailId = mailId.coerceAtLeast(0).toString()
        )
        parseObject(unwrapDataOrThrow(response), FarmMailDetail::class.java) ?: error(FARM_API_ERROR)
    }

    suspend fun farmMailClaim(mailId: Int): AppResult<FarmMailClaimResult> = call {
        val token = requireToken()
        // Claims go through gameChargeApi, not gameApi, and carry an actionId built from the
        // "mail_claim" tag.
        val response = gameChargeApi.farmMailClaim(
            token = token,
            mailId = mailId.coerceAtLeast(0).toString(),
            actionId = farmActionId("mail_claim")
        )
        parseObject(unwrapDataOrThrow(response), FarmMailClaimResult::class.java) ?: error(FARM_API_ERROR)
    }

    suspend fun farmMailClaimAll(): AppResult<FarmMailClaimResult> = call {
        val token = requireToken()
        // Each invocation generates a new mail_claim_all id through farmActionId.
        val response = gameChargeApi.farmMailClaimAll(
            token = token,
            actionId = farmActionId("mail_claim_all")
        )
        parseObject(unwrapDataOrThrow(response), FarmMailClaimResult::class.java) ?: error(FARM_API_ERROR)
    }


    suspend fun farmMailDelete(mailId: Int): AppResult<FarmMailDeleteResult> = call {
        // Deletion always sends confirmDelete "1" and a new mail_delete action id through
        // gameChargeApi.
        val data = unwrapDataOrThrow(
            gameChargeApi.farmMailDelete(
                token = requireToken(),
                mailId = mailId.coerceAtLeast(0).toString(),
                confirmDelete = "1",
                actionId = farmActionId("mail_delete")
            )
        )
        parseObject(data, FarmMailDeleteResult::class.java) ?: throw IllegalStateException(FARM_API_ERROR)
    }

    /**
     * memberMailCall supplies the token, so the block never calls requireToken itself; non-object
     * data yields an empty summary.
     */
    suspend fun memberMailSummary(): AppResult<MemberMailSummary> = memberMailCall { token ->
        parseObject(unwrapDataOrThrow(api.memberMailSummary(token = token)), MemberMailSummary::class.java) ?: MemberMailSummary()
    }

    /**
     * The filter goes through memberMailFilter, so only unread, claimed, expired or all reach the
     * server.
     */
    suspend fun memberMailList(page: Int = 1, filter: String = "all"): AppResult<MemberMailList> = memberMailCall { token ->
        parseObject(
            unwrapDataOrThrow(
                api.memberMailList(token = token, page = page.coerceAtLeast(1).toString(), filter = memberMailFilter(filter))
            ),
            MemberMailList::class.java
        ) ?: MemberMailList()
    }

    suspend fun memberMailOpen(mailId: Int): AppResult<MemberMailDetail> = memberMailCall { token ->
        parseObject(
            unwrapDataOrThrow(api.memberMailOpen(token = token, mailId = mailId.coerceAtLeast(0).toString())),
            MemberMailDetail::class.java
        ) ?: throw IllegalStateException(MEMBER_MAIL_API_ERROR)
    }

    /**
     * Claims go through chargeApi with a fresh id from memberMailActionId("claim").
     */
    suspend fun memberMailClaim(mailId: Int): AppResult<MemberMailClaimResult> = memberMailCall { token ->
        parseObject(
            unwrapDataOrThrow(
                chargeApi.memberMailClaim(
                    token = token,
                    mailId = mailId.coerceAtLeast(0).toString(),
                    actionId = memberMailActionId("claim")
                )
            ),
            MemberMailClaimResult::class.java
        ) ?: throw IllegalStateException(MEMBER_MAIL_API_ERROR)
    }

    suspend fun memberMailClaimAll(): AppResult<MemberMailClaimResult> = memberMailCall { token ->
        parseObject(
            unwrapDataOrThrow(
                chargeApi.memberMailClaimAll(token = token, actionId = memberMailActionId("claim-all"))
            ),
            MemberMailClaimResult::class.java
        ) ?: throw IllegalStateException(MEMBER_MAIL_API_ERROR)
    }

    /**
     * Sends confirmDelete "1" and a new delete action id through chargeApi.
     */
    suspend fun memberMailDelete(mailId: Int): AppResult<MemberMailDeleteResult> = memberMailCall { token ->
        parseObject(
            unwrapDataOrThrow(
                chargeApi.memberMailDelete(
                    token = token,
                    mailId = mailId.coerceAtLeast(0).toString(),
                    confirmDelete = "1",
                    actionId = memberMailActionId("delete")
                )
            ),
            MemberMailDeleteResult::class.java
        ) ?: throw IllegalStateException(MEMBER_MAIL_API_ERROR)
    }

    suspend fun farmFateList(page: Int = 1, category: String = ""): AppResult<FarmFateList> = call {
        // Page is floored at 1 and category is trimmed; an empty category is sent as an empty
        // string, and non-object data yields an empty list.
        parseObject(
            unwrapDataOrThrow(
                gameApi.farmFateList(
                    token = requireToken(),
                    page = page.coerceAtLeast(1).toString(),
                    category = category.trim()
                )
            ),
            FarmFateList::class.java
        ) ?: FarmFateList()
    }

    // ===== 农场扩展 =====
    suspend fun farmFateDetail(postId: Int): AppResult<FarmFateDetail> = call {
        val token = requireToken()
        val data = gameApi.farmFateDetail(token = token, postId = postId.coerceAtLeast(0).toString())
        parseObject(unwrapDataOrThrow(data), FarmFateDetail::class.java) ?: throw IllegalStateException(FARM_API_ERROR)
    }

    suspend fun farmFateMy(): AppResult<FarmFateMyPost> = call {
        val token = requireToken()
        val data = gameApi.farmFateMy(token = token)
        parseObject(unwrapDataOrThrow(data), FarmFateMyPost::class.java) ?: FarmFateMyPost()
    }

    suspend fun farmFateSubmit(category: String, body: String, contact: String = ""): AppResult<FarmFateSubmitResult> = call {
        // Delegates to runFarmFateSubmit with the raw category, body and contact.
        runFarmFateSubmit(category, body, contact)
    }

    suspend fun farmFateLike(postId: Int): AppResult<FarmFateLikeResult> = call {
        val token = requireToken()
        val actionId = farmActionId("fate_like")
        // Likes go through gameChargeApi with a fate_like action id generated for this call.
        val data = gameChargeApi.farmFateLike(token = token, postId = postId.coerceAtLeast(0).toString(), actionId = actionId)
        parseObject(unwrapDataOrThrow(data), FarmFateLikeResult::class.java)
            ?: throw IllegalStateException(FARM_API_ERROR)
    }

    suspend fun farmFatePin(): AppResult<FarmFatePinResult> = call {
        val token = requireToken()
        val actionId = farmActionId("fate_pin")
        // Pinning sends no post id; only the token and a fresh fate_pin action id.
        val data = gameChargeApi.farmFatePin(token = token, actionId = actionId)
        parseObject(unwrapDataOrThrow(data), FarmFatePinResult::class.java)
            ?: throw IllegalStateException(FARM_API_ERROR)
    }

    // ===== 工具箱 =====
    suspend fun weatherCitySearch(query: String, size: Int = 20): AppResult<WeatherCitySearchResult> = call {
        val clean = query.trim()
        if (clean.isBlank()) throw IllegalStateException("请输入地区名称。")
        // Size is clamped to 1..50 before the request.
        val root = unwrapDataOrThrow(api.weatherCitySearch(query = clean, size = size.coerceIn(1, 50)))
        // parseObject returns null when the data is an array, so a bare list of cities is wrapped
        // into a WeatherCitySearchResult here.
        parseObject(root, WeatherCitySearchResult::class.java)
            ?: WeatherCitySearchResult(parseList(root, WeatherCity::class.java))
    }
    suspend fun weatherQueryByCityId(cityId: String, type: String = "summary"): AppResult<WeatherResult> = call {
        val cleanId = cityId.trim()
        // The id must be 101 followed by exactly six digits: 101123456 passes and 10112345 fails.
        if (!cleanId.matches(Regex("^101\\d{6}$"))) throw IllegalStateException("请选择地区。")
        // Unknown types fall back to summary through safeWeatherType.
        val safeType = safeWeatherType(type)
        parseObject(unwrapDataOrThrow(api.weatherQuery(cityId = cleanId, type = safeType)), WeatherResult::class.java) ?: throw IllegalStateException("天气查询暂时不可用，请稍后重试。")
    }
    suspend fun dictionaryQuery(query: String): AppResult<DictionaryResult> = call {
        val clean = query.trim()
        if (clean.isBlank()) error("请输入查询关键词。")
        parseObject(unwrapDataOrThrow(api.dictionaryQuery(q = clean)), DictionaryResult::class.java)
            ?: error("查询词典暂时不可用，请稍后重试。")
    }
    suspend fun dreamCategories(): AppResult<List<DreamCategory>> = call {
        val data = api.dreamCategories()
        parseList(unwrapDataOrThrow(data), DreamCategory::class.java)
    }
    suspend fun dreamSearch(query: String, page: Int, size: Int = 20): AppResult<DreamListResult> = call {
        // Delegates to DreamSearchRequest with the raw query, this repository, page and size.
        DreamSearchRequest(query, this, page, size).run()
    }
    suspend fun dreamList(categoryId: String, page: Int, size: Int = 20): AppResult<DreamListResult> = call {
        // Delegates to DreamListRequest with the raw category id, this repository, page and size.
        DreamListRequest(categoryId, this, page, size).run()
    }
    suspend fun dreamDetail(id: String): AppResult<DreamArticle> = call {
        val clean = id.trim()
        // A blank id fails before the request.
        if (clean.isBlank()) error("解梦文章不存在或已下线。")
        parseObject(unwrapDataOrThrow(api.dreamDetail(id = clean)), DreamArticle::class.java)
            ?: error("周公解梦正文暂时无法获取，请稍后重试。")
    }
    suspend fun expressQuery(company: String, number: String, receiverPhone: String): AppResult<ExpressResult> = call {
        // Delegates to ExpressQueryRequest; company, number and phone are passed untrimmed.
        ExpressQueryRequest(company, number, receiverPhone, this).run()
    }
    suspend fun numberToolsQuery(
        tool: String,
        name: String,
        birthdate: String,
        phone: String,
        gender: String,
        qq: String,
        idcard: String
    ): AppResult<NumberToolResult> = call {
        // Unknown tools become lucky, which then requires a birthdate, so a tool name of "foo"
        // with no birthdate fails locally.
        val cleanTool = safeNumberTool(tool)
        val cleanName = name.trim()
        val cleanBirthdate = birthdate.trim()
        val cleanPhone = phone.trim()
        val cleanGender = gender.trim()
        val cleanQq = qq.trim()
        val cleanIdcard = idcard.trim()
        // Only the field the chosen tool needs is checked; name and gender are never required.
        when (cleanTool) {
            "lucky" -> if (cleanBirthdate.isBlank()) throw IllegalStateException("请输入出生日期。")
            "phone" -> if (cleanPhone.isBlank()) throw IllegalStateException("请输入手机号。")
            "qq" -> if (cleanQq.isBlank()) throw IllegalStateException("请输入QQ号。")
            "idcard" -> if (cleanIdcard.isBlank()) throw IllegalStateException("请输入身份证号码。")
        }
        // Sent through chargeApi with every trimmed field, including ones the chosen tool does not
        // use.
        val data = chargeApi.numberToolsQuery(
            tool = cleanTool,
            name = cleanName,
            birthdate = cleanBirthdate,
            phone = cleanPhone,
            gender = cleanGender,
            qq = cleanQq,
            idcard = cleanIdcard
        )
        parseObject(unwrapDataOrThrow(data), NumberToolResult::class.java)
            ?: throw IllegalStateException("数字号码暂时不可用，请稍后重试。")
    }

    // Remote queries for the zodiac and name tools, the prompt library, braille data and clothing data.
    // Each query validates its inputs, calls the API and unwraps the reply into a typed result.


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
    ): AppResult<ZodiacToolResult> = call {
        // Unknown tools fall back to horoscope and unknown periods to day.
        val safeTool = safeZodiacTool(tool)
        val safePeriod = safeZodiacPeriod(period)
        val safeSign = sign.trim()
        val safeSign1 = sign1.trim()
        val safeSign2 = sign2.trim()
        val safeZodiac = zodiac.trim()
        val safeZodiac1 = zodiac1.trim()
        val safeZodiac2 = zodiac2.trim()
        val safeBirthdate = birthdate.trim()
        // birthday_flower is the only zodiac tool with a field checked here.
        if (safeTool == "birthday_flower" && safeBirthdate.isBlank()) {
            throw IllegalStateException("请输入出生日期。")
        }
        val raw = chargeApi.zodiacToolsQuery(
            tool = safeTool,
            period = safePeriod,
            sign = safeSign,
            sign1 = safeSign1,
            sign2 = safeSign2,
            zodiac = safeZodiac,
            zodiac1 = safeZodiac1,
            zodiac2 = safeZodiac2,
            birthdate = safeBirthdate
        )
        parseObject(unwrapDataOrThrow(raw), ZodiacToolResult::class.java)
            ?: throw IllegalStateException("生肖星座暂时不可用，请稍后重试。")
    }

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
    ): AppResult<NameToolResult> = call {
        // Unknown tools become baijiaxing, which has no field checked here.
        val safeTool = safeNameTool(tool)
        val safeSurname = surname.trim()
        val safeGivenname = givenname.trim()
        val safeGender = gender.trim()
        val safeNameLen = nameLen.trim()
        val safeBirthdate = birthdate.trim()
        val safeHour = hour.trim()
        val safeMinute = minute.trim()
        val safeWuhang = wuhang.trim()
        val safeFirstChar = firstChar.trim()
        val safeTaboo = taboo.trim()
        val safeCompanyName = companyName.trim()
        val safeIndustry = industry.trim()
        val safeHanzi = hanzi.trim()
        val safeBushou = bushou.trim()
        val safeZbh = zbh.trim()
        // Required fields per tool: name_score needs surname and given name, baby_name needs
        // surname and company_name needs a company name; name_dict and baijiaxing need none.
        when (safeTool) {
            "name_score" -> if (safeSurname.isBlank() || safeGivenname.isBlank()) {
                throw IllegalStateException("请输入姓氏和名字。")
            }
            "baby_name" -> if (safeSurname.isBlank()) {
                throw IllegalStateException("请输入姓氏。")
            }
            "company_name" -> if (safeCompanyName.isBlank()) {
                throw IllegalStateException("请输入公司名称。")
            }
        }
        val raw = chargeApi.nameToolsQuery(
            tool = safeTool,
            surname = safeSurname,
            givenname = safeGivenname,
            gender = safeGender,
            nameLen = safeNameLen,
            birthdate = safeBirthdate,
            hour = safeHour,
            minute = safeMinute,
            wuhang = safeWuhang,
            firstChar = safeFirstChar,
            taboo = safeTaboo,
            companyName = safeCompanyName,
            industry = safeIndustry,
            hanzi = safeHanzi,
            bushou = safeBushou,
            zbh = safeZbh
        )
        parseObject(unwrapDataOrThrow(raw), NameToolResult::class.java)
            ?: throw IllegalStateException("起名查名暂时不可用，请稍后重试。")
    }

    suspend fun promptLibraryVersion(): AppResult<PromptLibraryVersion> = call {
        val raw = api.promptLibraryVersion()
        // Non-object data yields an empty PromptLibraryVersion instead of an error.
        parseObject(unwrapDataOrThrow(raw), PromptLibraryVersion::class.java) ?: PromptLibraryVersion()
    }

    suspend fun promptLibraryData(): AppResult<PromptLibraryData> = call {
        // A usable cached copy is returned when the network request fails.
        val cached = promptLibraryCacheStore?.load() ?: PromptLibraryData()
        try {
            val raw = api.promptLibraryData()
            val networkData = parseObject(unwrapDataOrThrow(raw), PromptLibraryData::class.java) ?: PromptLibraryData()
            // A response missing either categories or items counts as a failure, so an incomplete
            // library never overwrites the cache.
            if (networkData.categories.isEmpty() || networkData.items.isEmpty()) {
                throw IllegalStateException("查AI提示词暂时不可用，请稍后重试。")
            }
            // The cache is written only after the network data passes the non-empty check.
            promptLibraryCacheStore?.save(networkData)
            networkData
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            // With no usable cache the original error, including the empty-library error above, is
            // rethrown for call to map.
            if (cached.categories.isEmpty() || cached.items.isEmpty()) {
                throw error
            }
            cached
        }
    }

    suspend fun brailleData(): AppResult<ApiBrailleData> = call {
        val raw = api.brailleData()
        val data = parseObject(unwrapDataOrThrow(raw), ApiBrailleData::class.java) ?: ApiBrailleData()
        // An empty item list counts as a failure even when the envelope reports success.
        if (data.items.isEmpty()) {
            throw IllegalStateException("盲文查询接口返回异常，请稍后重试。")
        }
        data
    }

    suspend fun clothingData(): AppResult<ApiClothingData> = call {
        val raw = api.clothingData()
        val data = parseObject(unwrapDataOrThrow(raw), ApiClothingData::class.java) ?: ApiClothingData()
        // Same rule as brailleData: an empty item list is an error.
        if (data.items.isEmpty()) {
            throw IllegalStateException("穿搭建议接口返回异常，请稍后重试。")
        }
        data
    }


    suspend fun clothingAiAdvice(
        request: ClothingAiAdviceRequest,
        dryRun: Boolean = false,
        confirmCharge: Boolean = false,
    ): AppResult<ClothingAiAdviceResult> = call {
        // dryRun and confirmCharge both default to false, so a caller has to set either one
        // explicitly. They reach the server as 1 or 0.
        // The trimmed text is both checked and sent, so whitespace-only results are rejected.
        val resultText = request.resultText.trim()
        if (resultText.isBlank()) error("请先生成穿搭结果。")
        val token = requireToken()
        val result = parseObject(
            unwrapDataOrThrow(
                chargeApi.clothingAiAdvice(
                    // The token is sent both as header and as form field.
                    token = token,
                    memberToken = token,
                    resultText = resultText,
                    query = request.query.trim(),
                    category = request.category.trim(),
                    scene = request.scene.trim(),
                    weather = request.weather.trim(),
                    temperature = request.temperature.trim(),
                    style = request.style.trim(),
                    gender = request.gender.trim(),
                    dryRun = if (dryRun) 1 else 0,
                    confirmCharge = if (confirmCharge) 1 else 0
                )
            ),
            ClothingAiAdviceResult::class.java
        ) ?: error("穿搭AI深度建议接口返回异常，请稍后重试。")
        // A real request that the server still marks as needing confirmation becomes an error; a
        // dry run returns the result whatever requiresConfirm holds.
        if (!dryRun && result.requiresConfirm) error("请确认后继续。")
        result
    }

    suspend fun stockWatchlist(): AppResult<List<FavoriteItem>> = call {
        // The same token goes in both the token field and the member-token header.
        val token = requireToken()
        val payload = unwrapDataOrThrow(
            api.favoriteList(
                token = token,
                memberToken = token,
            ),
        )
        // Only stock entries, newest first.
        FavoriteCloudMapper.listFromCloud(payload)
            .filter(::isStockFavorite)
            .sortedByDescending { it.createdAt }
    }

    suspend fun resourceList(
        cll: Int? = null,
        page: Int = 1,
        size: Int = 20,
    ): AppResult<ResourcePage> = call {
        // Resources are read from the articles endpoint with category fixed to "5"; cll, when
        // given, is sent as the subcategory id string.
        ResourceResponseParser.page(
            api.articles(categoryId = "5", subcategoryId = cll?.toString(), page = page, size = size),
        )
    }

    suspend fun resourceDetail(id: String): AppResult<ResourceDetail> = call {
        if (id.isBlank()) throw IllegalStateException("资源记录无效，无法打开。")
        // Detail uses token, while buy and save use requireToken.
        ResourceResponseParser.detail(api.resourceDetail(id = id, token = token))
    }

    suspend fun resourceMy(): AppResult<List<ResourceSummary>> = call {
        // Requires a token; the parser builds the member's own resource list.
        ResourceResponseParser.myList(api.resourceMy(token = requireToken()))
    }

    suspend fun tutorialCatalog(): AppResult<TutorialCatalog> = call {
        TutorialResponseParser.catalog(api.tutorialCatalog())
    }

    suspend fun tutorialList(
        categoryId: Int? = null,
        page: Int = 1,
        size: Int = 20,
    ): AppResult<TutorialPage> = call {
        // A null categoryId skips the range check; size is clamped, so 50 becomes 20.
        // Only tutorial categories 19 to 23 are accepted
        if (categoryId != null && categoryId !in 19..23) {
            // The message reaches the caller through call like any other IllegalStateException.
            throw IllegalStateException("教程分类无效，请重新选择")
        }
        TutorialResponseParser.page(
            api.tutorialList(categoryId = categoryId, page = page, size = size.coerceIn(1, 20))
        )
    }

    suspend fun tutorialDetail(id: Int): AppResult<TutorialDetail> = call {
        // Ids of 0 or below fail before the request.
        check(id > 0) { "教程记录无效" }
        TutorialResponseParser.detail(api.tutorialDetail(id = id))
    }

    suspend fun tutorialMy(): AppResult<List<TutorialDetail>> = call {
        val token = requireToken()
        // The same token is sent in both token fields.
        TutorialResponseParser.myList(api.tutorialMy(token = token, memberToken = token))
    }

    suspend fun tutorialSave(draft: TutorialDraft): AppResult<TutorialActionResult> = call {
        // The draft is validated before the token is read, so an invalid draft reports its own
        // error even when logged out; title and body are trimmed before sending.
        validateTutorialDraft(draft)
        val token = requireToken()
        TutorialResponseParser.action(
            api.tutorialSave(
                token = token,
                memberToken = token,
                categoryId = draft.categoryId,
                title = draft.title.trim(),
                body = draft.body.trim(),
            ),
        )
    }

    suspend fun tutorialUpdate(draft: TutorialDraft): AppResult<TutorialActionResult> = call {
        // The id check runs first, then the same draft rules as tutorialSave.
        if (draft.id <= 0) throw IllegalStateException("教程记录无效")
        validateTutorialDraft(draft)
        val token = requireToken()
        TutorialResponseParser.action(
            api.tutorialUpdate(
                // The same token is sent in both token fields
                token = token,
                memberToken = token,
                id = draft.id,
                categoryId = draft.categoryId,
                title = draft.title.trim(),
                body = draft.body.trim(),
            )
        )
    }

    suspend fun resourceSave(draft: ResourceDraft): AppResult<ResourceActionResult> = call {
        // validateDraft returns an error message or null; a message is thrown so call reports it.
        // The request is built by ResourceRequestBuilder and sent through executeJson instead of
        // the Retrofit services.
        ResourceResponseParser.validateDraft(draft)?.let { throw IllegalStateException(it) }
        val body = ResourceRequestBuilder.save(requireToken(), draft)
        ResourceResponseParser.action(
            executeJson(body, "资源荟萃接口返回异常，请稍后重试。"),
        )
    }

    suspend fun resourceUpdate(id: String, draft: ResourceDraft): AppResult<ResourceActionResult> = call {
        // The id check and draft validation both run before the token is read.
        check(id.isNotBlank()) { "未找到可编辑的资源。" }
        ResourceResponseParser.validateDraft(draft)?.let { error(it) }
        val root = executeJson(
            request = ResourceRequestBuilder.update(requireToken(), id, draft),
            invalidJsonMessage = "资源荟萃接口返回异常，请稍后重试。"
        )
        ResourceResponseParser.action(root)
    }

    suspend fun resourceBuy(id: String): AppResult<ResourceActionResult> = call {
        // A blank id fails before the token is read.
        if (id.isBlank()) throw IllegalStateException("资源记录无效，无法购买。")
        val body = ResourceRequestBuilder.buy(requireToken(), id)
        ResourceResponseParser.action(
            executeJson(body, "资源荟萃接口返回异常，请稍后重试。"),
        )
    }

    suspend fun resourceTop(id: String): AppResult<ResourceActionResult> = call {
        // Same flow as resourceBuy, with a check message of its own.
        check(id.isNotBlank()) { "未找到可置顶的资源。" }
        val root = executeJson(
            request = ResourceRequestBuilder.top(requireToken(), id),
            invalidJsonMessage = "资源荟萃接口返回异常，请稍后重试。"
        )
        ResourceResponseParser.action(root)
    }

    suspend fun zgmxList(
        page: Int = 1,
        size: Int = 6,
    ): AppResult<ZgmxListResult> = call {
        // size is passed both to the request and to the parser.
        ZgmxResponseParser.list(
            api.zgmxList(page = page, size = size),
            size,
        )
    }

    suspend fun zgmxDetail(id: String): AppResult<ZgmxArticle> = call {
        ZgmxResponseParser.detail(api.zgmxDetail(id = id))
    }


    suspend fun nvdacnCategories(): AppResult<List<NvdacnCategory>> =
        call { NvdacnResponseParser.categories(api.nvdacnCategories()) }

    suspend fun nvdacnList(
        category: String,
        page: Int,
        size: Int = 20
    ): AppResult<NvdacnListResult> =
        call {
            // A blank category becomes latest, the page is floored at 1 and size is clamped to
            // 1..50; the Sina, IT home and lost-learning lists follow the same pattern with their
            // own defaults.
            NvdacnResponseParser.list(
                api.nvdacnList(
                    category = category.trim().ifBlank { "latest" },
                    page = page.coerceAtLeast(1),
                    size = size.coerceIn(1, 50)
                )
            )
        }

    suspend fun nvdacnDetail(id: String): AppResult<NvdacnArticle> =
        call {
            val cleanId = id.trim()
            // A blank id fails before the request.
            if (cleanId.isBlank()) throw IllegalStateException("NVDA中文文章记录无效，无法打开。")
            NvdacnResponseParser.detail(api.nvdacnDetail(id = cleanId))
        }

    suspend fun sinaNewsCategories(): AppResult<List<SinaNewsCategory>> =
        call { SinaNewsResponseParser.categories(api.sinaNewsCategories()) }

    suspend fun sinaNewsList(
        category: String,
        page: Int,
        size: Int = 20
    ): AppResult<SinaNewsListResult> =
        call {
            // Same clamping as nvdacnList, with latest as the blank-category default.
            SinaNewsResponseParser.list(
                api.sinaNewsList(
                    category = category.trim().ifBlank { "latest" },
                    page = page.coerceAtLeast(1),
                    size = size.coerceIn(1, 50)
                )
            )
        }

    suspend fun sinaNewsDetail(id: String): AppResult<SinaNewsArticle> =
        call {
            val articleId = id.trim()
            check(articleId.isNotBlank()) { "新浪新闻文章记录无效，无法打开。" }
            SinaNewsResponseParser.detail(api.sinaNewsDetail(id = articleId))
        }

    suspend fun aibaseDailyList(
        page: Int,
        size: Int = 20
    ): AppResult<AibaseDailyListResult> =
        call {
            // No category; page is floored at 1 and size is clamped to 1..50.
            AibaseDailyResponseParser.list(
                api.aibaseDailyList(
                    page = page.coerceAtLeast(1),
                    size = size.coerceIn(1, 50)
                )
            )
        }

    suspend fun aibaseDailyDetail(id: String): AppResult<AibaseDailyArticle> =
        call { loadAibaseDailyDetailInternal(id) }

    suspend fun zolNewsCategories(): AppResult<List<ZolNewsCategory>> =
        call { ZolNewsResponseParser.categories(api.zolNewsCategories()) }

    suspend fun zolNewsList(
        category: String,
        page: Int,
        size: Int = 20
    ): AppResult<ZolNewsListResult> =
        call {
            // Unlike the other news lists, page is capped at 50 and size at 20, so page 80 becomes
            // 50 and size 30 becomes 20.
            ZolNewsResponseParser.list(
                api.zolNewsList(
                    category = category.trim().ifBlank { "latest" },
                    page = page.coerceIn(1, 50),
                    size = size.coerceIn(1, 20)
                )
            )
        }

    suspend fun zolNewsList(
        category: String,
        subcategory: String?,
        page: Int,
        size: Int = 20
    ): AppResult<ZolNewsListResult> =
        call {
            // Same as the overload above plus an optional subcategory, which is sent as null when
            // blank.
            ZolNewsResponseParser.list(
                api.zolNewsList(
                    category = category.trim().ifBlank { "latest" },
                    subcategory = subcategory?.trim()?.takeIf { it.isNotBlank() },
                    page = page.coerceIn(1, 50),
                    size = size.coerceIn(1, 20)
                )
            )
        }

    suspend fun zolNewsDetail(id: String): AppResult<ZolNewsArticle> =
        call {
            val cleanId = id.trim()
            // Only ASCII digits are accepted: "12a" and an empty id fail before the request.
            if (!cleanId.matches(Regex("^[0-9]+$"))) throw IllegalStateException("中关村新闻文章记录无效，无法打开。")
            ZolNewsResponseParser.detail(api.zolNewsDetail(id = cleanId))
        }

    suspend fun pengpaiNewsCategories(): AppResult<List<PengpaiNewsCategory>> =
        call { PengpaiNewsResponseParser.categories(api.pengpaiNewsCategories()) }

        suspend fun pengpaiNewsList(category: String, page: Int, size: Int): AppResult<PengpaiNewsListResult> = call {
            // A blank category becomes important; page is floored at 1 and size clamped to 1..50,
            // and size has no default here.
            PengpaiNewsResponseParser.list(api.pengpaiNewsList(category = category.trim().ifBlank { "important" }, page = page.coerceAtLeast(1), size = size.coerceIn(1, 50)))
        }

        suspend fun pengpaiNewsDetail(id: String): AppResult<PengpaiNewsArticle> = call {
            val cleanId = id.trim()
            if (cleanId.isBlank()) throw IllegalStateException("澎湃新闻文章记录无效，无法打开。")
            PengpaiNewsResponseParser.detail(api.pengpaiNewsDetail(id = cleanId))
        }

        suspend fun ithomeCategories(): AppResult<List<IthomeCategory>> = call {
            IthomeResponseParser.categories(api.ithomeCategories())
        }

        suspend fun ithomeList(category: String, page: Int, size: Int = 20): AppResult<IthomeListResult> = call {
            // A blank category becomes latest.
            IthomeResponseParser.list(api.ithomeList(category = category.trim().ifBlank { "latest" }, page = page.coerceAtLeast(1), size = size.coerceIn(1, 50)))
        }

        suspend fun ithomeDetail(id: String): AppResult<IthomeArticle> = call {
            val recordId = id.trim()
            check(recordId.isNotBlank()) { "IT之家文章记录无效，无法打开。" }
            IthomeResponseParser.detail(api.ithomeDetail(id = recordId))
        }

        suspend fun kyLearningCategories(): AppResult<List<KyLearningCategory>> = call {
            KyLearningResponseParser.categories(api.kyLearningCategories())
        }

        suspend fun kyLearningList(category: String, page: Int, size: Int = 20): AppResult<KyLearningListResult> = call {
            // A blank category becomes all.
            KyLearningResponseParser.list(api.kyLearningList(category = category.trim().ifBlank { "all" }, page = page.coerceAtLeast(1), size = size.coerceIn(1, 50)))
        }

        suspend fun kyLearningDetail(id: String): AppResult<KyLearningArticle> = call {
            val trimmedId = id.trim()
            if (trimmedId.isBlank()) throw IllegalStateException("延伸学习文章记录无效，无法打开。")
            KyLearningResponseParser.detail(api.kyLearningDetail(id = trimmedId))
        }

        suspend fun jobList(cll: Int?, page: Int, size: Int): AppResult<JobPage> = call {
            // Arguments pass through without clamping; cll may be null.
            JobResponseParser.page(api.jobList(cll = cll, page = page, size = size))
        }

        suspend fun jobDetail(id: String): AppResult<JobDetail> = call {
            JobResponseParser.detail(api.jobDetail(id = id))
        }

        suspend fun jobMy(): AppResult<JobMyInfo> = call {
            JobResponseParser.myInfo(api.jobMy(token = requireToken()))
        }

        suspend fun jobSave(
            type: Int,
            cll: Int,
            title: String,
            content: String,
            wechat: String,
            phone: String
        ): AppResult<JobActionResult> = call {
            // Validation runs on the raw values, trimming where it measures lengths, and the
            // trimmed values are then sent.
            validateJobDraft(type, cll, title, content, wechat, phone)
            val request = JobRequestBuilder.save(
                token = requireToken(),
                type = type,
                cll = cll,
                title = title.trim(),
                content = content.trim(),
                wechat = wechat.trim(),
                phone = phone.trim()
            )
            // executeJson keeps its default invalid-JSON message, which names the job endpoint.
            JobResponseParser.action(executeJson(request))
        }

        suspend fun jobTop(id: String): AppResult<JobActionResult> = call {
            check(id.isNotBlank()) { "未找到可置顶的信息。" }
            // A blank id fails before the token is read.
            JobResponseParser.action(executeJson(JobRequestBuilder.top(requireToken(), id)))
        }

        suspend fun jobDelete(id: String): AppResult<JobActionResult> = call {
            check(id.isNotBlank()) { "未找到可删除的信息。" }
            // Same flow as jobTop with a delete request.
            JobResponseParser.action(executeJson(JobRequestBuilder.delete(requireToken(), id)))
        }

    // Wraps the API service and offers suspending calls for tools, tags, and radio listings.

    suspend fun yuceTools(): AppResult<List<YuceTool>> = call {
        parseList(unwrapDataOrThrow(api.yuceTools()), YuceTool::class.java)
    }

    suspend fun tagCategories(): AppResult<List<TagCategory>> = call {
        parseList(unwrapDataOrThrow(api.tags()), TagCategory::class.java)
    }

    suspend fun tagArticles(tag: String, page: Int, size: Int): AppResult<List<ArticleSummary>> = call {
        // Same tags endpoint as tagCategories, with tag, page and size added.
        parseList(
            unwrapDataOrThrow(api.tags(tag = tag, page = page, size = size)),
            ArticleSummary::class.java
        )
    }

    suspend fun radioRegions(): AppResult<List<RadioRegion>> = call {
        // Regions with a blank name are dropped.
        parseList(unwrapDataOrThrow(api.radioRegions()), RadioRegion::class.java)
            .filter { it.name.isNotBlank() }
    }

    suspend fun radioStations(region: String): AppResult<RadioStationsResult> = call {
        // A non-object payload still returns a result, carrying only the requested region.
        parseObject(unwrapDataOrThrow(api.radioStations(region = region)), RadioStationsResult::class.java)
            ?: RadioStationsResult(region = region)
    }

    suspend fun radioReplayCategories(): AppResult<List<RadioReplayCategory>> = call {
        // Categories need both an id and a name to be kept.
        parseList(unwrapDataOrThrow(api.radioReplayCategories()), RadioReplayCategory::class.java)
            .filter { it.id.isNotBlank() && it.name.isNotBlank() }
    }

    suspend fun radioReplayStations(
        categoryId: String = "",
        query: String = "",
    ): AppResult<List<RadioReplayStation>> = call {
        // A blank category id or query is sent as null; stations need an id, name and source to be
        // kept.
        parseList(
            unwrapDataOrThrow(
                api.radioReplayStations(
                    categoryId = categoryId.takeIf { it.isNotBlank() },
                    query = query.takeIf { it.isNotBlank() },
                )
            ),
            RadioReplayStation::class.java
        )
            .filter { it.id.isNotBlank() && it.name.isNotBlank() && it.source.isNotBlank() }
    }

    suspend fun radioReplayDates(source: String, stationId: String): AppResult<List<RadioReplayDate>> = call {
        // Dates that are blank are dropped.
        parseList(
            unwrapDataOrThrow(api.radioReplayDates(source = source, stationId = stationId)),
            RadioReplayDate::class.java
        ).filter { it.date.isNotBlank() }
    }


    suspend fun radioReplayPrograms(
        source: String,
        stationId: String,
        date: String,
        sequence: Int,
    ): AppResult<List<RadioReplayProgram>> {
        return call {
            val response = api.radioReplayPrograms(
                source = source,
                stationId = stationId,
                date = date,
                sequence = sequence,
            )
            // Programs need both an id and a play id to be kept.
            parseList(unwrapDataOrThrow(response), RadioReplayProgram::class.java).filter { item ->
                item.id.isNotBlank() && item.playId.isNotBlank()
            }
        }
    }

    suspend fun radioReplayPlay(playId: String): AppResult<RadioReplayPlay> {
        return call {
            if (playId.isBlank()) throw IllegalStateException("该回听节目地址暂时不可用，请稍后重试。")
            // Only replays with an https stream address are accepted.
            val replay = parseObject(
                unwrapDataOrThrow(api.radioReplayPlay(playId = playId)),
                RadioReplayPlay::class.java,
            )?.takeIf { it.url.startsWith("https://", ignoreCase = true) }
            // A missing object and a non-https URL both end with the same message as a blank
            // playId.
            replay ?: throw IllegalStateException("该回听节目地址暂时不可用，请稍后重试。")
        }
    }

    suspend fun radioZslyGroups(): AppResult<List<RadioRegion>> {
        return call {
            val response = api.radioZslyGroups()
            // Groups with a blank name are dropped, as in radioRegions.
            parseList(unwrapDataOrThrow(response), RadioRegion::class.java).filter { it.name.isNotBlank() }
        }
    }

    suspend fun radioZslyChildren(group: String): AppResult<List<RadioRegion>> {
        return call {
            val response = api.radioZslyChildren(group = group)
            parseList(unwrapDataOrThrow(response), RadioRegion::class.java).filter { it.name.isNotBlank() }
        }
    }

    suspend fun radioZslyStations(group: String, child: String): AppResult<RadioStationsResult> {
        return call {
            val response = api.radioZslyStations(group = group, child = child)
            // A non-object payload falls back to a result that carries the child name as its
            // region.
            parseObject(unwrapDataOrThrow(response), RadioStationsResult::class.java)
                ?: RadioStationsResult(region = child)
        }
    }

    suspend fun tvRegions(): AppResult<List<TvRegion>> {
        return call {
            val response = api.tvRegions()
            TvResponseParser.regions(response)
        }
    }

    suspend fun tvChannels(region: String): AppResult<TvChannelsResult> {
        return call {
            val response = api.tvChannels(region = region)
            // The parser receives the requested region alongside the response.
            TvResponseParser.channels(response, region)
        }
    }

    suspend fun tvChannel(channelKey: String): AppResult<TvChannel> {
        return call {
            if (channelKey.isBlank()) throw IllegalStateException("收藏记录无效，无法打开。")
            // A blank key fails before the request; a null channel from the parser is reported as
            // having no playable address.
            TvResponseParser.channel(api.tvChannel(channelKey = channelKey)) ?: throw IllegalStateException("暂未获取到播放地址。")
        }
    }

    suspend fun sportsRadioChannels(): AppResult<List<SportsRadioChannel>> {
        return call {
            val response = api.sportsRadioChannels()
            SportsRadioResponseParser.channels(response)
        }
    }

    suspend fun sportsRadioSchedule(
        channelId: String = "",
        date: String = "",
        type: String = "",
        mode: String = "all",
    ): AppResult<SportsRadioSchedule> {
        return call {
            // All filter values are sent as given; mode defaults to all.
            val response = api.sportsRadioSchedule(
                channelId = channelId,
                date = date,
                type = type,
                mode = mode,
            )
            SportsRadioResponseParser.schedule(response)
        }
    }

    suspend fun sportsRadioPlay(id: String): AppResult<SportsRadioPlay> {
        return call {
            // A blank id fails before the request.
            if (id.isBlank()) error("该节目暂不可播放。")
            val response = api.sportsRadioPlay(id = id)
            SportsRadioResponseParser.play(response)
        }
    }

    suspend fun globalSearch(
        source: GlobalSearchSource,
        query: String,
        page: Int,
        size: Int,
    ): AppResult<GlobalSearchPage> {
        // The keyword check runs before call, so a blank query returns an error without reading
        // the token.
        val keyword = query.trim()
        if (keyword.isBlank()) {
            return AppResult.Error("请输入搜索关键词。")
        }
        return call {
            // ANYSEARCH is always page 1; BAIDU, SO, BING, BILIBILI, BING_IMAGES and WECHAT are
            // clamped to pages 1..20, and any other source keeps the caller's page.
            val requestedPage = when (source) {
                GlobalSearchSource.ANYSEARCH -> 1
                GlobalSearchSource.BAIDU,
                GlobalSearchSource.SO,
                GlobalSearchSource.BING,
                GlobalSearchSource.BILIBILI,
                GlobalSearchSource.BING_IMAGES,
                GlobalSearchSource.WECHAT -> page.coerceIn(1, 20)
                else -> page
            }
            // Example: BAIDU with page 25 and size 50 is sent as page 20, size 10; SO with the
            // same input becomes page 20, size 20; any other source keeps 25 and 50.
            val requestedSize = when (source) {
                GlobalSearchSource.ANYSEARCH,
                GlobalSearchSource.BAIDU,
                GlobalSearchSource.BING,
                GlobalSearchSource.WECHAT -> 10
                GlobalSearchSource.SO,
                GlobalSearchSource.BILIBILI,
                GlobalSearchSource.BING_IMAGES -> 20
                else -> size
            }
            // Only the else branch calls globalSearch without a token, selecting the source by its
            // code. The member sources fetch the token once and pass it as both header and field.
            val response = when (source) {
                // aggregateSearch takes only the token and keyword; the fixed page 1 and size 10
                // are used only when parsing.
                GlobalSearchSource.ANYSEARCH -> api.aggregateSearch(token = requireToken(), query = keyword)
                GlobalSearchSource.BAIDU -> requireToken().let { token ->
                    api.baiduSearch(memberToken = token, token = token, query = keyword, page = requestedPage, size = requestedSize)
                }
                GlobalSearchSource.SO -> requireToken().let { token ->
                    api.soSearch(memberToken = token, token = token, query = keyword, page = requestedPage, size = requestedSize)
                }
                GlobalSearchSource.BING -> requireToken().let { token ->
                    api.bingSearch(memberToken = token, token = token, query = keyword, page = requestedPage, size = requestedSize)
                }
                GlobalSearchSource.BILIBILI -> requireToken().let { token ->
                    api.bilibiliSearch(memberToken = token, token = token, query = keyword, page = requestedPage, size = requestedSize)
                }
                GlobalSearchSource.BING_IMAGES -> requireToken().let { token ->
                    api.bingImageSearch(memberToken = token, token = token, query = keyword, page = requestedPage, size = requestedSize)
                }
                GlobalSearchSource.WECHAT -> requireToken().let { token ->
                    api.wechatSearch(memberToken = token, token = token, query = keyword, page = requestedPage, size = requestedSize)
                }
                else -> api.globalSearch(source = source.code, query = keyword, page = requestedPage, size = requestedSize)
            }
            // The parser gets the same page and size that were chosen for the request.
            GlobalSearchResponseParser.parse(
                source = source,
                page = requestedPage,
                size = requestedSize,
                element = response,
            )
        }
    }

    suspend fun downloadBingImage(id: String, purpose: String): AppResult<ByteArray> {
        val safeId = id.trim()
        // purpose is trimmed and lowercased, so "Preview" is accepted; invalid arguments return an
        // error without a request.
        val safePurpose = purpose.trim().lowercase()
        if (safeId.isBlank() || safePurpose !in setOf("preview", "original", "thumbnail")) {
            return AppResult.Error("图片下载参数无效，请重新搜索后再试。")
        }
        return call {
            // bytes() reads the whole response body into memory.
            api.bingImageDownload(id = safeId, purpose = safePurpose).bytes()
        }
    }

    suspend fun bilibiliDetail(bvid: String): AppResult<BilibiliVideoDetail> {
        val safeBvid = bvid.trim()
        // An invalid bvid returns an error without reading the token or calling the server.
        if (!BilibiliUrlPolicy.validBvid(safeBvid)) return AppResult.Error("该视频暂时无法播放，请选择其他视频。")
        return call {
            val token = requireToken()
            BilibiliResponseParser.parseDetail(
                api.bilibiliDetail(memberToken = token, token = token, bvid = safeBvid)
            )
        }
    }

    suspend fun resolveWechatArticle(query: String, page: Int, itemId: String): AppResult<String> {
        val safeQuery = query.trim()
        val safeItemId = itemId.trim()
        // Both values are checked after trimming, and the page is clamped to 1..20 for the
        // request.
        if (safeQuery.isBlank() || safeItemId.isBlank()) return AppResult.Error("微信文章链接已失效，请重新搜索。")
        return call {
            val token = requireToken()
            GlobalSearchResponseParser.parseWechatArticleUrl(
                safeItemId,
                api.wechatArticleOpen(
                    memberToken = token,
                    token = token,
                    query = safeQuery,
                    page = page.coerceIn(1, 20),
                    itemId = safeItemId
                )
            )
        }
    }

    suspend fun globalSearchCatalog(): AppResult<GlobalSearchCatalog> = call {
        GlobalSearchCatalogParser.parse(api.globalSearchCatalog())
    }

    suspend fun topHubHome(force: Boolean = false): AppResult<TopHubHome> = call {
        // force is 1 or null, as in stockIndices.
        TopHubResponseParser.home(api.topHub(action = "home", force = if (force) 1 else null))
    }

    suspend fun topHubHot(
        page: Int,
        force: Boolean = false,
        dryRun: Boolean = false,
        confirmCharge: Boolean = true
    ): AppResult<TopHubPage<TopHubItem>> = call {
        // Reads the token property instead of requireToken. confirmCharge defaults to true, so a
        // call with the default arguments asks the server to charge.
        val token = this.token
            ?: throw IllegalStateException("请先登录会员后查看热榜。")
        // The caller's page goes only to the parser; the request itself carries no page.
        TopHubResponseParser.hot(
            api.topHub(
                action = "hot",
                force = if (force) 1 else null,
                token = token,
                dryRun = if (dryRun) 1 else 0,
                confirmCharge = if (confirmCharge) 1 else 0
            ),
            page
        )
    }

    suspend fun topHubNodes(
        categoryId: Int,
        page: Int
    ): AppResult<TopHubPage<TopHubNode>> = call {
        // The request uses TopHubResponseParser.providerPage(page), while the parser gets the
        // caller's page.
        TopHubResponseParser.nodes(
            api.topHub(
                action = "nodes",
                categoryId = categoryId,
                page = TopHubResponseParser.providerPage(page)
            ),
            page
        )
    }

    suspend fun topHubList(
        hashId: String,
        page: Int,
        dryRun: Boolean = false,
        confirmCharge: Boolean = true
    ): AppResult<TopHubPage<TopHubItem>> = call {
        // Same login rule and charge defaults as topHubHot; hashId is sent unchecked.
        val token = this.token
            ?: throw IllegalStateException("请先登录会员后查看热榜。")
        TopHubResponseParser.list(
            api.topHub(
                action = "list",
                hashId = hashId,
                token = token,
                dryRun = if (dryRun) 1 else 0,
                confirmCharge = if (confirmCharge) 1 else 0
            ),
            page
        )
    }

    suspend fun topHubSearch(query: String, page: Int): AppResult<TopHubPage<TopHubItem>> = call {
        // The blank check runs on the raw input. The request sends the trimmed query, and the
        // parser gets the unclamped page.
        check(query.isNotBlank()) { "请输入搜索关键词。" }
        val token = token ?: throw IllegalStateException("请先登录或注册会员。")
        TopHubResponseParser.search(api.topHub(action = "search", query = query.trim(), page = page, token = token), page)
    }

    /**
     * topHubAi and assessment deletion go through chargeApi; the other assessment calls go through
     * api.
     */

    suspend fun topHubAi(
        item: TopHubItem,
        question: String,
        context: String,
        dryRun: Boolean,
        confirmCharge: Boolean
    ): AppResult<TopHubAiResult> = call {
        // context is cut to its first 2400 characters and the question passes through
        // TopHubAiPolicy.question before sending; item fields are trimmed.
        val token = token ?: throw IllegalStateException("请先登录会员后使用AI精读。")
        TopHubAiResponseParser.parse(
            chargeApi.topHubAi(
                token = token,
                title = item.title.trim(),
                url = item.url.trim(),
                source = item.source.trim(),
                description = item.description.trim(),
                itemKey = item.id.trim(),
                question = TopHubAiPolicy.question(question),
                context = context.take(2400),
                dryRun = if (dryRun) 1 else 0,
                confirmCharge = if (confirmCharge) 1 else 0
            )
        )
    }

    suspend fun assessmentScales(): AppResult<List<AssessmentScale>> = assessmentCall {
        AssessmentResponseParser.scales(api.assessmentScales())
    }

    suspend fun assessmentStatus(): AppResult<AssessmentStatus> = assessmentCall {
        // Sends an empty token when logged out instead of failing.
        AssessmentResponseParser.status(api.assessmentStatus(token.orEmpty()))
    }

    suspend fun assessmentQuestions(scaleId: String): AppResult<AssessmentQuestionSet> = assessmentCall {
        loadAssessmentQuestionsInternal(scaleId)
    }

    suspend fun assessmentScore(scaleId: String, answers: List<Int>): AppResult<AssessmentResult> = assessmentCall {
        // Answers are checked against the scale's count and value rules before any request.
        validateAssessmentAnswers(scaleId, answers)
        // Answers travel as a comma-separated string, so [3, 1, 2] becomes "3,1,2".
        val result = AssessmentResponseParser.result(api.assessmentScore(scaleId = scaleId, answers = answers.joinToString(",")))
        // Fall back to the requested scale when the server leaves the id or name blank.
        result.copy(
            scaleId = result.scaleId.ifBlank { scaleId },
            scaleName = result.scaleName.ifBlank { AssessmentScalePolicy.defaultName(scaleId) }
        )
    }

    suspend fun assessmentScore(scaleId: String, answers: AssessmentParentAnswers): AppResult<AssessmentResult> = assessmentCall {
        validateParentAssessmentAnswers(scaleId, answers)
        // Parent answers are sent as the JSON produced by encodeJson instead of a comma list.
        val result = AssessmentResponseParser.result(api.assessmentScore(scaleId = scaleId, answers = answers.encodeJson()))
        // Fall back to the requested scale when the server leaves the id or name blank.
        result.copy(
            scaleId = result.scaleId.ifBlank { scaleId },
            scaleName = result.scaleName.ifBlank { AssessmentScalePolicy.defaultName(scaleId) }
        )
    }

    suspend fun assessmentSave(scaleId: String, answers: List<Int>): AppResult<AssessmentActionResult> = assessmentCall {
        // Validated the same way as assessmentScore before the token is required.
        validateAssessmentAnswers(scaleId, answers)
        AssessmentResponseParser.save(api.assessmentSave(token = requireToken(), scaleId = scaleId, answers = answers.joinToString(",")))
    }

    suspend fun assessmentSave(scaleId: String, answers: AssessmentParentAnswers): AppResult<AssessmentActionResult> = assessmentCall {
        validateParentAssessmentAnswers(scaleId, answers)
        AssessmentResponseParser.save(api.assessmentSave(token = requireToken(), scaleId = scaleId, answers = answers.encodeJson()))
    }

    suspend fun assessmentHistory(): AppResult<List<AssessmentRecordSummary>> = assessmentCall {
        AssessmentResponseParser.history(api.assessmentHistory(requireToken()))
    }

    suspend fun assessmentDetail(recordId: String): AppResult<AssessmentRecordDetail> = assessmentCall {
        loadAssessmentDetailInternal(recordId)
    }

    suspend fun assessmentShare(recordId: String): AppResult<AssessmentShareResult> = assessmentCall {
        loadAssessmentShareInternal(recordId)
    }

    suspend fun assessmentReportQuote(recordId: String): AppResult<AssessmentReportResult> = assessmentCall {
        loadAssessmentReportQuoteInternal(recordId)
    }

    /**
     * Returns an AssessmentReportConfirmation instead of an AppResult, with four outcomes:
     * Confirmed, Pending, ExplicitFailure and Unknown. Blank ids fail locally with the terminal
     * flag true and no request. Any exception other than cancellation, including a missing token,
     * a network failure or a mismatched record or quote, becomes Unknown, so these cases are not
     * told apart.
     */
    suspend fun assessmentReportConfirm(recordId: String, quoteId: String): AssessmentReportConfirmation {
        if (recordId.isBlank()) {
            return AssessmentReportConfirmation.ExplicitFailure(
                "请先保存本次测评；保存本身不扣积分。",
                "assessment_record_required",
                true
            )
        }
        if (quoteId.isBlank()) {
            return AssessmentReportConfirmation.ExplicitFailure(
                "缺少有效报价，本次未扣积分。",
                "billing_quote_required",
                true
            )
        }
        return runCatching {
            // Sent once through chargeApi with confirmCharge 1; the raw response is inspected
            // before any unwrapping.
            val data = chargeApi.assessmentReport(
                token = requireToken(),
                recordId = recordId,
                quoteId = quoteId,
                confirmCharge = 1
            )
            if (data.isJsonObject) {
                val success = data.asJsonObject["success"]
                // Only an explicit false counts; a missing or unreadable success field falls
                // through to normal parsing.
                if (success != null && success.asBooleanSafely() == false) {
                    // The error code may sit at the top level or inside "data".
                    val code = runCatching {
                        // A missing or non-string code, or any read error, leaves the code empty,
                        // which matches no terminal code.
                        data.asJsonObject["error_code"]?.takeUnless { it.isJsonNull }?.asString
                            ?: data.asJsonObject.getAsJsonObject("data")
                                ?.get("error_code")
                                ?.takeUnless { it.isJsonNull }
                                ?.asString
                    }.getOrNull().orEmpty().trim().lowercase()
                    // The message is obtained by letting reportConfirm fail on the error payload
                    // and reading its exception message; if that does not throw or has no message,
                    // a fixed fallback is used.
                    val message = runCatching { AssessmentResponseParser.reportConfirm(data) }
                        .exceptionOrNull()
                        ?.message
                        .orEmpty()
                        .ifBlank { "深度解读生成失败。" }
                    // Example: data.error_code "INSUFFICIENT_BALANCE" is lowercased to
                    // insufficient_balance and gives ExplicitFailure with terminal true;
                    // billing_quote_processing gives Pending; an unlisted code gives
                    // ExplicitFailure with terminal false.
                    return@runCatching if (code == "billing_quote_processing") {
                        AssessmentReportConfirmation.Pending(
                            code,
                            "原报价仍在处理中，请稍后继续核对，请勿重新生成。"
                        )
                    } else {
                        AssessmentReportConfirmation.ExplicitFailure(
                            message,
                            code,
                            ASSESSMENT_REPORT_TERMINAL_NO_CHARGE_CODES.contains(code)
                        )
                    }
                }
            }
            val report = AssessmentResponseParser.reportConfirm(data)
            // A report for another record or quote throws here and so ends as Unknown instead of
            // Confirmed.
            check(report.recordId == recordId) { "assessment report record mismatch" }
            check(report.billing?.quoteId == quoteId) { "assessment report quote mismatch" }
            AssessmentReportConfirmation.Confirmed(report)
        }.getOrElse { throwable ->
            if (throwable is CancellationException) throw throwable
            AssessmentReportConfirmation.Unknown
        }
    }

    suspend fun assessmentWenPrepare(recordId: String): AppResult<AssessmentWenPrepared> =
        assessmentCall {
            if (recordId.isBlank()) {
                // require-style IllegalArgumentException goes through AssessmentErrorMapper in
                // assessmentCall.
                throw IllegalArgumentException("请先保存本次测评；保存本身不扣积分。")
            }
            AssessmentResponseParser.wenPrepared(api.assessmentWenPrepare(requireToken(), recordId))
        }

    suspend fun assessmentWenPrepare(recordId: String, result: AssessmentResult): AppResult<AssessmentWenPrepared> =
        assessmentWenPrepare(recordId)

    suspend fun assessmentWenAnswer(
        prepared: AssessmentWenPrepared,
        dryRun: Boolean,
        confirmCharge: Boolean
    ): AppResult<AssessmentWenAnswer> = assessmentCall {
        // Delegates to loadAssessmentWenAnswerInternal with the prepared data and both flags.
        loadAssessmentWenAnswerInternal(prepared, dryRun, confirmCharge)
    }

    suspend fun assessmentWenSave(recordId: String, answer: String): AppResult<AssessmentActionResult> =
        assessmentCall {
            // Both checks run before the token is read; the answer is sent untrimmed.
            if (recordId.isBlank()) error("测评记录不存在。")
            if (answer.isBlank()) error("问爱暂时无法回答，请稍后重试。")
            AssessmentResponseParser.action(
                api.assessmentWenSave(token = requireToken(), recordId = recordId, answer = answer)
            )
        }

    suspend fun assessmentDelete(recordId: String): AppResult<AssessmentActionResult> =
        assessmentCall {
            loadAssessmentDeleteInternal(recordId)
        }

    suspend fun funTestList(): AppResult<FunTestCatalog> = assessmentCall {
        FunTestResponseParser.catalog(api.funTestList(requireToken()))
    }

    suspend fun funTestQuestions(testId: String): AppResult<FunTestQuestionSet> = assessmentCall {
        val safeTestId = testId.trim().lowercase()
        // Test ids must be fun_ plus exactly three digits after trimming and lowercasing: "
        // FUN_007 " passes and fun_7 fails; require throws IllegalArgumentException, which
        // assessmentCall maps.
        require(Regex("fun_\\d{3}").matches(safeTestId)) { "心理自测编号无效。" }
        FunTestResponseParser.questions(
            api.funTestQuestions(token = requireToken(), testId = safeTestId),
        )
    }

    suspend fun funTestScore(
        testId: String,
        answers: List<Int>,
        requestId: String
    ): AppResult<FunTestScoreResponse> = assessmentCall {
        val id = testId.trim().lowercase(Locale.ROOT)
        require(id.matches(Regex("fun_\\d{3}"))) { "心理自测编号无效。" }
        // Between 10 and 30 answers, each from 1 to 4: a nine-answer list or an answer of 5 fails
        // before the request.
        require(answers.size in 10..30 && answers.all { it in 1..4 }) { "请完成全部心理自测题目后再提交。" }
        // The trimmed request id must be 8 to 120 characters long, and that trimmed value is what
        // is sent.
        require(requestId.trim().length in 8..120) { "心理自测请求编号无效。" }
        FunTestResponseParser.score(
            api.funTestScore(
                token = requireToken(),
                testId = id,
                answers = answers.joinToString(","),
                requestId = requestId.trim(),
            ),
        )
    }

    suspend fun funTestDetail(recordId: String): AppResult<FunTestDetail> = assessmentCall {
        val safeRecordId = recordId.trim()
        // A blank record id fails before the token is read.
        require(safeRecordId.isNotBlank()) { "心理自测记录不存在。" }
        FunTestResponseParser.detail(
            api.funTestDetail(
                token = requireToken(),
                recordId = safeRecordId,
            ),
        )
    }

    suspend fun funTestAiPrepare(recordId: String, promptKey: String): AppResult<FunTestAiPrepared> =
        assessmentCall {
            val safeRecordId = recordId.trim()
            require(safeRecordId.isNotBlank()) { "心理自测记录不存在。" }
            // promptKey is not trimmed, so " p1" fails; prepare, quote, confirm and save_answer
            // share the funTestAi endpoint and differ by action and extra fields.
            require(promptKey in setOf("p1", "p2", "p3")) { "心理自测AI问题无效。" }
            FunTestResponseParser.aiPrepared(
                api.funTestAi(
                    token = requireToken(),
                    recordId = safeRecordId,
                    action = "prepare",
                    promptKey = promptKey,
                ),
            )
        }

    suspend fun funTestAiQuote(recordId: String, promptKey: String): AppResult<FunTestAiQuote> =
        assessmentCall {
            val safeRecordId = recordId.trim()
            require(safeRecordId.isNotBlank()) { "心理自测记录不存在。" }
            // The quote request sends no action field, only the record id and prompt key.
            require(promptKey in setOf("p1", "p2", "p3")) { "心理自测AI问题无效。" }
            FunTestResponseParser.aiQuote(
                api.funTestAi(
                    token = requireToken(),
                    recordId = safeRecordId,
                    promptKey = promptKey,
                ),
            )
        }

    suspend fun funTestAiConfirm(recordId: String, promptKey: String, quoteId: String): AppResult<FunTestAiConfirmation> =
        assessmentCall {
            val safeRecordId = recordId.trim()
            val safeQuoteId = quoteId.trim()
            // The confirm step sends the quote id with confirmCharge 1 through chargeApi; all
            // three values are checked together with one message.
            require(safeRecordId.isNotBlank() && promptKey in setOf("p1", "p2", "p3") && safeQuoteId.isNotBlank()) {
                "心理自测报价确认信息无效，本次未扣除积分。"
            }
            FunTestResponseParser.aiConfirmation(
                chargeApi.funTestAi(
                    token = requireToken(),
                    recordId = safeRecordId,
                    promptKey = promptKey,
                    quoteId = safeQuoteId,
                    confirmCharge = 1,
                ),
            )
        }

    suspend fun funTestAiSaveAnswer(recordId: String, promptKey: String, answer: String): AppResult<FunTestAiAnswer> =
        assessmentCall {
            val safeRecordId = recordId.trim()
            val safeAnswer = answer.trim()
            // Saving uses the save_answer action through api and sends the trimmed answer.
            require(safeRecordId.isNotBlank() && promptKey in setOf("p1", "p2", "p3") && safeAnswer.isNotBlank()) {
                "心理自测AI回答为空，未保存。"
            }
            FunTestResponseParser.aiAnswer(
                api.funTestAi(
                    token = requireToken(),
                    recordId = safeRecordId,
                    action = "save_answer",
                    promptKey = promptKey,
                    answer = safeAnswer,
                ),
            )
        }

    suspend fun login(username: String, password: String): AppResult<LoginResult> {
        val result = call {
            // Identity is optional here: without a device store the three identity fields are sent
            // as empty strings.
            val identity = rememberIdentity(optional = true)
            val data = unwrapDataOrThrow(
                api.login(
                    username = username,
                    password = password,
                    clientType = identity?.clientType.orEmpty(),
                    instanceId = identity?.instanceId.orEmpty(),
                    deviceDigest = identity?.deviceDigest.orEmpty()
                )
            )
            val login = parseLoginResult(data)
            val token = login.token
            // A success envelope without a token still counts as a failed login.
            if (token.isNullOrBlank()) throw IllegalStateException("登录失败，请检查用户名和密码。")
            // The display name prefers the member nickname, then the member username, then the
            // typed username.
            tokenStore.saveLogin(
                token = token,
                memberId = login.member?.id,
                username = login.member?.nickname ?: login.member?.username ?: username,
                member = login.member,
                rememberToken = login.rememberToken,
                rememberSaved = login.rememberSaved
            )
            login
        }
        // Only errors that look like credential failures clear the current session; network errors
        // leave it in place.
        if (result is AppResult.Error && isCredentialLoginError(result.message)) {
            tokenStore.clearCurrent()
        }
        return result
    }

    // Suspend calls that load and change member security questions, passwords, email verification,
    // registration challenges and nicknames.

    suspend fun memberSecurityQuestions(): AppResult<List<MemberSecurityQuestion>> = call {
        val result = parseObject(
            unwrapDataOrThrow(api.memberSecurityQuestions()),
            MemberSecurityQuestionResult::class.java,
        )
        // Sorting happens before filtering and compares the string ids, so "10" comes before "2".
        result?.items.orEmpty()
            .sortedBy { it.id }
            .filter { it.id.isNotBlank() && it.text.isNotBlank() }
    }

    suspend fun saveMemberSecurity(
        question: String,
        answer: String,
        currentPassword: String,
    ): AppResult<MemberSecuritySaveResult> =
        call {
            val token = requireToken()
            // A non-object reply counts as success and yields MemberSecuritySaveResult(true).
            val result = parseObject(
                unwrapDataOrThrow(
                    api.memberSecuritySave(
                        token = token,
                        securityQuestion = question.trim(),
                        securityAnswer = answer.trim(),
                        currentPassword = currentPassword,
                    ),
                ),
                MemberSecuritySaveResult::class.java,
            ) ?: MemberSecuritySaveResult(true)
            // The local flag is set only after the server call succeeds.
            tokenStore.markSecurityQuestionSet()
            result
        }

    suspend fun resetPassportPassword(
        username: String,
        question: String,
        answer: String,
        password: String,
        password2: String,
    ): AppResult<Boolean> =
        call {
            // Question and answer are trimmed but both passwords are sent as typed.
            unwrapDataOrThrow(
                api.resetPassword(
                    username = username.trim(),
                    securityQuestion = question.trim(),
                    securityAnswer = answer.trim(),
                    password = password,
                    password2 = password2,
                ),
            )
            // After a successful reset both the current session and the remembered login are
            // cleared.
            tokenStore.clearCurrent()
            tokenStore.clearRemembered()
            true
        }

    suspend fun emailSendCode(email: String): AppResult<EmailChallenge> =
        emailAuthCall {
            // The email is trimmed and sent through chargeApi; errors go through
            // EmailAuthErrorMapper.
            EmailAuthResponseParser.challenge(chargeApi.emailSendCode(email = email.trim()))
        }

    suspend fun registrationChallenge(): AppResult<RegistrationChallenge> {
        // Without a device store this returns an error before any request.
        val deviceStore = clientDeviceIdStore ?: return AppResult.Error(
            "当前版本不支持安全注册，请升级到最新版后重试。",
        )
        return call {
            RegistrationChallengeParser.parse(
                chargeApi.registrationChallenge(
                    clientType = "android",
                    instanceId = deviceStore.loadOrCreate(),
                    deviceDigest = deviceStore.deviceDigest(),
                ),
            )
        }
    }

    suspend fun emailVerify(
        email: String,
        challengeId: String,
        code: String,
        registerChallengeId: String = "",
        nickname: String = "",
    ): AppResult<EmailVerifyResult> =
        emailAuthCall {
            val deviceId = clientDeviceIdStore?.loadOrCreate().orEmpty()
            // clientType is android only when a device id is available, and empty otherwise.
            val loginPlatform = if (deviceId.isNotBlank()) "android" else ""
            val deviceDigest = clientDeviceIdStore?.deviceDigest().orEmpty()
            val result = EmailAuthResponseParser.verification(
                chargeApi.emailVerify(
                    email = email.trim(),
                    challengeId = challengeId,
                    code = code,
                    nickname = nickname.trim(),
                    registerChallengeId = registerChallengeId,
                    clientType = loginPlatform,
                    instanceId = deviceId,
                    deviceDigest = deviceDigest,
                ),
            )
            // The display name falls back to the trimmed email when the member has no nickname or
            // username.
            val username = result.member?.nickname ?: result.member?.username ?: email.trim()
            tokenStore.saveLogin(
                token = result.token,
                memberId = result.member?.id,
                username = username,
                member = result.member,
                rememberToken = result.rememberToken,
                rememberSaved = result.rememberSaved,
            )
            result
        }
    suspend fun updateMemberNickname(nickname: String): AppResult<Member> = call {
        val token = requireToken()
        val result = chargeApi.memberNickname(
            token = token,
            memberToken = token,
            nickname = nickname.trim(),
        )
        // A non-object reply fails the update.
        val member = parseObject(unwrapDataOrThrow(result), Member::class.java)
            ?: error("nickname update failed")
        // Stores the updated member with the existing token; member id and display name fall back
        // to the stored values.
        tokenStore.saveLogin(
            token = token,
            memberId = member.id ?: memberId,
            username = member.nickname ?: member.username ?: tokenStore.username,
            member = member,
        )
        member
    }

    suspend fun member(): AppResult<Member> = call {
        val token = requireToken()
        val member = parseObject(
            root = unwrapDataOrThrow(api.member(token = token)),
            clazz = Member::class.java,
        ) ?: throw IllegalStateException("会员信息暂时无法读取。")
        // PointTerm.update receives the server's points name before the session is saved.
        PointTerm.update(member.pointsName)
        // Saved with the three-argument form, without a member object or remember fields.
        tokenStore.saveLogin(token, member.id ?: memberId, member.nickname ?: member.username ?: tokenStore.username)
        member
    }

    suspend fun checkIn(): AppResult<CheckInResult> = call {
        val token = requireToken()
        val result = parseObject(
            root = unwrapDataOrThrow(api.checkIn(token = token)),
            clazz = CheckInResult::class.java,
        ) ?: throw IllegalStateException("签到失败，请稍后重试。")
        // The points name from the check-in reply also updates PointTerm.
        PointTerm.update(result.pointsName)
        result
    }

    suspend fun payPackages(): AppResult<List<RechargePackage>> = call {
        // Both package methods read the same endpoint and differ only in the parser.
        RechargeResponseParser.packages(chargeApi.payPackages())
    }

    suspend fun payPackageList(): AppResult<RechargePackageList> = call {
        RechargeResponseParser.packageList(chargeApi.payPackages())
    }

    suspend fun payCreate(packageId: String, payType: String): AppResult<RechargeOrder> = call {
        val cleanPackageId = packageId.trim()
        // A blank package id fails before the token is read.
        if (cleanPackageId.isBlank()) throw IllegalStateException("请选择充值档位。")
        RechargeResponseParser.create(
            chargeApi.payCreate(token = requireToken(), packageId = cleanPackageId, payType = "wxpay"),
        )
    }

    suspend fun payStatus(orderNo: String): AppResult<RechargeStatus> = call {
        val cleanOrderNo = orderNo.trim()
        // A blank order number fails before the token is read.
        if (cleanOrderNo.isBlank()) throw IllegalStateException("暂无可查询的充值订单。")
        RechargeResponseParser.status(chargeApi.payStatus(token = requireToken(), orderNo = cleanOrderNo))
    }

    suspend fun payOrders(): AppResult<List<RechargeOrder>> = call {
        RechargeResponseParser.orders(chargeApi.payOrders(token = requireToken()))
    }

    suspend fun register(
        username: String,
        password: String,
        password2: String,
        nickname: String,
        registerChallengeId: String,
    ): AppResult<LoginResult> {
        // Without a device store this returns an error before any request.
        val clientStore = clientDeviceIdStore
            ?: return AppResult.Error("当前版本不支持安全注册，请升级到最新版后重试。")
        val result = call {
            // The username is trimmed and lowercased before sending, so " UserA " registers as
            // usera.
            val loginResult = parseLoginResult(
                unwrapDataOrThrow(
                    api.register(
                        username = username.trim().lowercase(),
                        password = password,
                        password2 = password2,
                        nickname = nickname.trim(),
                        registerChallengeId = registerChallengeId,
                        clientType = "android",
                        instanceId = clientStore.loadOrCreate(),
                        deviceDigest = clientStore.deviceDigest(),
                    ),
                ),
            )
            val accessToken = loginResult.token
            // A reply without a token still succeeds but leaves the stored session unchanged.
            if (!accessToken.isNullOrBlank()) {
                tokenStore.saveLogin(
                    accessToken,
                    loginResult.member?.id,
                    loginResult.member?.nickname ?: loginResult.member?.username ?: nickname.trim(),
                    loginResult.member,
                    loginResult.rememberToken,
                    loginResult.rememberSaved,
                )
            }
            loginResult
        }
        // Errors are rewritten through memberIdentityError; successes pass through unchanged.
        return when (result) {
            is AppResult.Error -> AppResult.Error(memberIdentityError(result.message))
            else -> result
        }
    }

    suspend fun wen(question: String, context: String): AppResult<WenResult> {
        // Runs outside call with its own runCatching so errors go through WenErrorMapper; every
        // request sends dryRun 0 and confirmCharge 1.
        if (question.isBlank()) return AppResult.Error("请输入问题。")
        return runCatching {
            val token = requireToken()
            val result = WenResponseParser.parse(
                unwrapDataOrThrow(
                    api.wenPost(
                        memberToken = token,
                        token = token,
                        question = question,
                        context = context,
                        dryRun = 0,
                        confirmCharge = 1,
                    ),
                ),
            )
            // A reply without an answer is turned into an error result even though the request
            // succeeded.
            if (result.answer.isNullOrBlank()) {
                AppResult.Error("快速问爱暂时不可用，请稍后重试。")
            } else {
                AppResult.Success(result)
            }
        }.getOrElse { error ->
            if (error is CancellationException) throw error
            AppResult.Error(WenErrorMapper.fromThrowable(error))
        }
    }

    suspend fun favorites(group: String): AppResult<List<FavoriteItem>> = call {
        val token = requireToken()
        // The same token fills both the token field and the member-token header.
        val response = api.favoriteList(token = token, memberToken = token)
        // The whole cloud list is fetched and then filtered locally by group.
        FavoriteCloudMapper.filterByGroup(
            FavoriteCloudMapper.listFromCloud(unwrapDataOrThrow(response)),
            group
        )
    }

    suspend fun favoriteEdit(
        favorite: FavoriteItem,
        title: String,
        url: String = favorite.url,
        tags: List<String> = favorite.tags
    ): AppResult<FavoriteItem> = call {
        // Editing uses the delete validation, so an item without an id can still be edited when it
        // has kind, source and a non-blank cloud key.
        validateFavoriteForDelete(favorite)
        val token = requireToken()
        val cleanTitle = title.trim()
        check(cleanTitle.isNotBlank()) { "收藏名称不能为空。" }
        val normalizedTags = FavoriteTagPolicy.normalize(tags)
        // The URL is replaced only for sources that FavoriteTagPolicy.canEditUrl allows; other
        // sources keep the stored URL.
        val targetUrl = if (FavoriteTagPolicy.canEditUrl(favorite.source)) url.trim() else favorite.url
        // When the URL is editable the favorite must also be external by kind and source.
        check(!FavoriteTagPolicy.canEditUrl(favorite.source) || FavoriteTagPolicy.isExternal(favorite.kind, favorite.source)) {
            "收藏网址来源无效。"
        }
        // The payload is built for its tags; title and URL are sent from the local cleaned values,
        // and the item key is the first from itemKeys.
        val payload = FavoriteCloudMapper.toPayload(
            favorite.copy(title = cleanTitle, url = targetUrl, tags = normalizedTags)
        )
        // The edited item may come back wrapped in an "item" field.
        val updated = unwrapDataOrThrow(
            api.favoriteEdit(
                itemKey = FavoriteCloudMapper.itemKeys(favorite).first(),
                title = cleanTitle,
                url = targetUrl,
                tags = payload.tags,
                token = token,
                memberToken = token
            )
        ).let { value ->
            if (value.isJsonObject) value.asJsonObject.firstExisting("item") ?: value else value
        }
        FavoriteCloudMapper.fromCloudItem(updated)
    }

    suspend fun favoriteTags(): AppResult<List<String>> = call {
        val token = requireToken()
        val data = unwrapDataOrThrow(api.favoriteTags(token = token, memberToken = token))
        // Accepts an object with an items or tags array; any other shape yields an empty list.
        val array = when {
            data.isJsonObject -> data.asJsonObject.firstExisting("items", "tags")?.takeIf { it.isJsonArray }?.asJsonArray
            else -> null
        }
        array?.let { FavoriteTagPolicy.normalize(it.mapNotNull { element -> element.asString }) } ?: emptyList()
    }

    suspend fun webNavigation(): AppResult<WebNavigationCatalog> = call {
        val token = requireToken()
        // Only the member-token header carries the token here.
        val response = api.webNavigation(memberToken = token)
        parseObject(unwrapDataOrThrow(response), WebNavigationCatalog::class.java)
            ?: error("上网导航暂时无法加载，请稍后重试。")
    }

    suspend fun migrateLegacyFavorites(
        legacy: List<FavoriteItem>,
        clearAll: () -> Unit
    ): AppResult<Int> = call {
        // An empty list returns 0 without reading the token.
        if (legacy.isEmpty()) return@call 0
        val token = requireToken()
        // Items are validated and saved one at a time; the first invalid item or failed save stops
        // the loop, leaves the earlier items saved on the server and skips clearAll.
        legacy.forEach { item ->
            validateFavorite(item)
            val payload = FavoriteCloudMapper.toPayload(item)
            unwrapDataOrThrow(api.favoriteSave(
                token = token,
                memberToken = token,
                itemKey = payload.itemKey,
                title = payload.title,
                url = payload.url,
                routeName = payload.routeName,
                routeParams = payload.routeParams,
                itemType = payload.itemType,
                itemId = payload.itemId,
                source = payload.source,
                tags = payload.tags
            ))
        }
        // clearAll runs only after every item was saved.
        clearAll()
        legacy.size
    }

    suspend fun cloudNoteList(query: String = "", tag: String = "", page: Int = 1): AppResult<CloudNotePage> = call {
        val token = requireToken()
        // Query and tag are sent raw; only the page is floored at 1.
        parseObject(
            unwrapDataOrThrow(
                api.cloudNoteList(token = token, query = query, tag = tag, page = page.coerceAtLeast(1))
            ),
            CloudNotePage::class.java
        ) ?: CloudNotePage()
    }

    suspend fun cloudNoteDetail(id: String): AppResult<CloudNote> = call {
        val token = requireToken()
        parseObject(
            unwrapDataOrThrow(api.cloudNoteDetail(token = token, id = id)),
            CloudNote::class.java
        ) ?: error("cloud_note_not_found")
    }

    suspend fun cloudNoteSave(id: String, title: String, content: String, tags: String): AppResult<CloudNote> = call {
        val token = requireToken()
        parseObject(
            unwrapDataOrThrow(
                api.cloudNoteSave(id = id, title = title, content = content, tags = tags, token = token)
            ),
            CloudNote::class.java
        ) ?: error("cloud_note_write_failed")
    }


    suspend fun cloudNoteDelete(id: String) = call {
        // Returns true once the envelope passes unwrapDataOrThrow; the payload is ignored.
        unwrapDataOrThrow(api.cloudNoteDelete(token = requireToken(), id = id))
        true
    }

    suspend fun cloudLedgerSummary() = call {
        // Non-object data yields an empty summary; the monthly, category and list reads below
        // follow the same pattern.
        parseObject(
            unwrapDataOrThrow(api.cloudLedgerSummary(token = requireToken())),
            CloudLedgerSummary::class.java
        ) ?: CloudLedgerSummary()
    }

    suspend fun cloudLedgerMonthly() = call {
        parseList(
            unwrapDataOrThrow(api.cloudLedgerMonthly(token = requireToken())),
            CloudLedgerMonth::class.java
        )
    }

    suspend fun cloudLedgerCategoryStats() = call {
        parseObject(
            unwrapDataOrThrow(api.cloudLedgerCategoryStats(token = requireToken())),
            CloudLedgerCategoryStats::class.java
        ) ?: CloudLedgerCategoryStats()
    }

    suspend fun cloudLedgerList(
        month: String = "",
        category: String = "",
        type: String = "",
        note: String = "",
        page: Int = 1
    ) = call {
        // All filters and the page are sent as given, without trimming or clamping.
        parseObject(
            unwrapDataOrThrow(
                api.cloudLedgerList(
                    token = requireToken(),
                    month = month,
                    category = category,
                    type = type,
                    note = note,
                    page = page
                )
            ),
            CloudLedgerListResult::class.java
        ) ?: CloudLedgerListResult()
    }

    suspend fun cloudLedgerSave(
        id: String,
        type: String,
        amountCents: Long,
        category: String,
        note: String,
        date: String
    ) = call {
        // amountCents is a whole number of cents; no range or sign check is made here.
        parseObject(
            unwrapDataOrThrow(
                api.cloudLedgerSave(
                    token = requireToken(),
                    id = id,
                    type = type,
                    amountCents = amountCents,
                    category = category,
                    note = note,
                    date = date
                )
            ),
            CloudLedgerRecord::class.java
        ) ?: throw IllegalStateException("cloud_ledger_write_failed")
    }

    suspend fun cloudLedgerDelete(id: String) = call {
        unwrapDataOrThrow(api.cloudLedgerDelete(token = requireToken(), id = id))
        true
    }

    suspend fun cloudClipboardSave(content: String) = call {
        parseObject(
            unwrapDataOrThrow(api.cloudClipboardSave(token = requireToken(), content = content)),
            CloudClipboardSaveResult::class.java
        ) ?: throw IllegalStateException("cloud_clipboard_write_failed")
    }


    suspend fun cloudClipboardGet(): AppResult<CloudClipboardData> = call {
        val token = requireToken()
        val data = unwrapDataOrThrow(api.cloudClipboardGet(token = token))
        parseObject(data, CloudClipboardData::class.java) ?: error("cloud_clipboard_read_failed")
    }

    suspend fun cloudClipboardClear(): AppResult<CloudClipboardClearResult> = call {
        val token = requireToken()
        val data = unwrapDataOrThrow(api.cloudClipboardClear(token = token))
        parseObject(data, CloudClipboardClearResult::class.java) ?: error("cloud_clipboard_write_failed")
    }

    suspend fun cloudClipboardFileUpload(
        contentResolver: ContentResolver,
        uri: Uri,
        fileName: String,
        mime: String,
        size: Long,
        replaceConfirmed: Boolean
    ): AppResult<CloudClipboardFileInfo> = call {
        // Size comes from the caller: 0 or less fails, 31,457,280 bytes passes and 31,457,281
        // fails.
        if (size <= 0) error("cloud_clipboard_file_empty")
        // Upload limit: 30 MiB
        if (size > 31_457_280L) error("cloud_clipboard_file_too_large")
        // The type check runs before the token is read.
        if (!CloudClipboardFileRules.isAllowed(fileName, mime)) error("cloud_clipboard_file_type_not_allowed")
        val token = requireToken()
        // A SHA-256 of the content at uri is sent as the sha256 form field.
        val checksum = cloudClipboardFileSha256(contentResolver, uri)
        // The content is read twice: once for the checksum and again when the body is written.
        val body = ContentUriRequestBody(contentResolver, uri, mime, size)
        // The part is named file and carries the caller's file name; token, replace flag and
        // checksum go as text/plain parts.
        val file = MultipartBody.Part.createFormData("file", fileName, body)
        parseObject(
            unwrapDataOrThrow(
                api.cloudClipboardFileUpload(
                    memberToken = token,
                    file = file,
                    token = token.toRequestBody("text/plain".toMediaTypeOrNull()),
                    replaceConfirm = (if (replaceConfirmed) "1" else "0").toRequestBody("text/plain".toMediaTypeOrNull()),
                    sha256 = checksum.toRequestBody("text/plain".toMediaTypeOrNull())
                )
            ),
            CloudClipboardFileInfo::class.java
        ) ?: error("cloud_clipboard_file_write_failed")
    }

    // Uppercase hex SHA-256 of the content behind the uri, read in 64 KiB blocks.
    fun cloudClipboardFileSha256(contentResolver: ContentResolver, uri: Uri): String {
        val digest = MessageDigest.getInstance("SHA-256")
        // A null stream from the resolver raises cloud_clipboard_file_read_failed.
        contentResolver.openInputStream(uri)?.use { input ->
            val buffer = ByteArray(65536)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                // Zero-length reads are skipped; only a negative count ends the loop.
                if (read > 0) digest.update(buffer, 0, read)
            }
        } ?: error("cloud_clipboard_file_read_failed")
        // %02X formats each byte as two uppercase hex digits, giving 64 characters for the 32-byte
        // digest.
        return digest.digest().joinToString("") { "%02X".format(it) }
    }

    suspend fun cloudClipboardFileInfo(): AppResult<CloudClipboardFileInfo> = call {
        val token = requireToken()
        // A non-object reply yields an empty file info instead of an error.
        parseObject(
            unwrapDataOrThrow(api.cloudClipboardFileInfo(memberToken = token, token = token)),
            CloudClipboardFileInfo::class.java
        ) ?: CloudClipboardFileInfo()
    }

    suspend fun cloudClipboardFileDownloadTicket(): AppResult<CloudClipboardFileTicket> = call {
        val token = requireToken()
        parseObject(
            unwrapDataOrThrow(api.cloudClipboardFileDownloadTicket(memberToken = token, token = token)),
            CloudClipboardFileTicket::class.java
        ) ?: error("cloud_clipboard_file_download_ticket_invalid")
    }

    suspend fun cloudClipboardFileClear(): AppResult<CloudClipboardFileClearResult> = call {
        val token = requireToken()
        parseObject(
            unwrapDataOrThrow(api.cloudClipboardFileClear(memberToken = token, token = token)),
            CloudClipboardFileClearResult::class.java
        ) ?: error("cloud_clipboard_file_clear_failed")
    }

    suspend fun addWenFavorite(snapshot: WenFavoriteSnapshot): AppResult<FavoriteItem> = call {
        val token = requireToken()
        // First stores the answer snapshot, encoded by WenFavoriteSnapshotCodec, and expects its
        // id back.
        val envelope = api.wenFavoriteSave(
            memberToken = token,
            token = token,
            clientId = snapshot.id,
            payload = WenFavoriteSnapshotCodec.encodeForTransport(snapshot)
        )
        val data = unwrapDataOrThrow(envelope)
        // The id must be a non-blank primitive; anything else aborts before a favorite entry is
        // created.
        val favoriteId = data.takeIf { it.isJsonObject }
            ?.asJsonObject
            ?.get("id")
            ?.takeIf { it.isJsonPrimitive }
            ?.asString
            ?.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("快速问爱收藏保存失败，请稍后重试。")
        val favoriteTitle = snapshot.title.ifBlank { "快速问爱回答" }
        // The favorite entry points at the stored snapshot by id with fixed kind and source.
        val favorite = FavoriteItem(
            kind = "wen-answer",
            source = "syvinia-wen",
            id = favoriteId,
            title = favoriteTitle,
            subtitle = "快速问爱"
        )
        val payload = FavoriteCloudMapper.toPayload(favorite)
        try {
            unwrapDataOrThrow(
                api.favoriteSave(
                    memberToken = token,
                    token = token,
                    itemKey = payload.itemKey,
                    title = payload.title,
                    url = payload.url,
                    routeName = payload.routeName,
                    routeParams = payload.routeParams,
                    itemType = payload.itemType,
                    itemId = payload.itemId,
                    source = payload.source,
                    tags = payload.tags
                )
            )
            favorite
        } catch (error: Throwable) {
            // Roll back the saved answer when the favorite entry could not be stored.
            runCatching { api.wenFavoriteDelete(memberToken = token, token = token, id = favoriteId) }
            // The original error is rethrown after the cleanup attempt, whose own failure is
            // ignored.
            throw error
        }
    }

    suspend fun wenFavorite(snapshotId: String): AppResult<WenFavoriteSnapshot> = call {
        val token = requireToken()
        val data = unwrapDataOrThrow(
            api.wenFavoriteDetail(memberToken = token, token = token, id = snapshotId)
        )
        // A missing or non-primitive payload becomes an empty string for the codec.
        val payload = data.takeIf { it.isJsonObject }
            ?.asJsonObject
            ?.get("payload")
            ?.takeIf { it.isJsonPrimitive }
            ?.asString
            .orEmpty()
        val snapshot = WenFavoriteSnapshotCodec.decodeFromTransport(payload)
        // A decoded snapshot without a message is rejected as invalid.
        snapshot.message?.let { snapshot } ?: error("收藏记录无效，无法打开。")
    }

    suspend fun addFavorite(favorite: FavoriteItem): AppResult<Boolean> = call {
        validateFavorite(favorite)
        val token = requireToken()
        // The whole cloud list is read first to find a semantically equal favorite.
        val favorites = FavoriteCloudMapper.listFromCloud(
            unwrapDataOrThrow(api.favoriteList(memberToken = token, token = token))
        )
        val existing = favorites.firstOrNull { FavoriteCloudMapper.sameSemanticFavorite(it, favorite) }
        // For an existing match the new title and URL are sent, the existing cloud keys are kept,
        // and the old tags are kept when the new item has none.
        val payloadFavorite = if (existing == null) {
            favorite
        } else {
            favorite.copy(
                tags = if (favorite.tags.isEmpty()) existing.tags else favorite.tags,
                cloudItemKeys = existing.cloudItemKeys
            )
        }
        val payload = FavoriteCloudMapper.toPayload(payloadFavorite)
        unwrapDataOrThrow(
            api.favoriteSave(
                memberToken = token,
                token = token,
                itemKey = payload.itemKey,
                title = payload.title,
                url = payload.url,
                routeName = payload.routeName,
                routeParams = payload.routeParams,
                itemType = payload.itemType,
                itemId = payload.itemId,
                source = payload.source,
                tags = payload.tags
            )
        )
        // Returns true when a new favorite was created and false when an existing one was updated.
        existing == null
    }

    suspend fun removeFavorite(favorite: FavoriteItem): AppResult<Boolean> = call {
        validateFavoriteForDelete(favorite)
        val token = requireToken()
        // Answer favorites are deleted through the snapshot endpoint by id; a missing removed flag
        // counts as removed.
        if (favorite.kind == "wen-answer") {
            val data = unwrapDataOrThrow(
                api.wenFavoriteDelete(memberToken = token, token = token, id = favorite.id)
            )
            data.takeIf { it.isJsonObject }
                ?.asJsonObject
                ?.get("removed")
                ?.asBooleanSafely()
                ?: true
        } else {
            val unresolvedKeys = mutableListOf<String>()
            // Every key from itemKeys is deleted in turn; a failing request stops the loop and
            // leaves cloudItemKeys unchanged.
            FavoriteCloudMapper.itemKeys(favorite).forEach { itemKey ->
                val data = unwrapDataOrThrow(
                    api.favoriteDelete(memberToken = token, token = token, itemKey = itemKey)
                )
                val removed = data.takeIf { it.isJsonObject }
                    ?.asJsonObject
                    ?.get("removed")
                    ?.asBooleanSafely()
                // Only an explicit false marks a key unresolved; null or an unreadable flag counts
                // as removed.
                if (removed == false) unresolvedKeys += itemKey
            }
            // Keep only the cloud keys that the server reported as not removed.
            favorite.cloudItemKeys = unresolvedKeys
            // True only when every key was removed.
            unresolvedKeys.isEmpty()
        }
    }

    fun logout() {
        // Calls only clearCurrent, not clearRemembered, so remembered-login data is left for
        // forgetRememberedLogin.
        tokenStore.clearCurrent()
    }

    internal fun requireToken(): String =
        token?.takeIf { it.isNotBlank() } ?: throw IllegalStateException("请先登录会员。")

    /**
     * Background calls (explicitLogin false) enrol the current session when nothing is remembered,
     * or refresh a remembered credential once it is due. Explicit calls reuse an existing token,
     * or else refresh the remembered credential at once. Success(null) means nothing needed doing.
     */
    suspend fun maintainLogin(explicitLogin: Boolean = false): AppResult<LoginResult?> = rememberMutex.withLock {
        try {
            val existingToken = tokenStore.getToken()
            // An explicit login with a stored token returns that token and member snapshot without
            // any request.
            if (explicitLogin && !existingToken.isNullOrBlank()) {
                return@withLock AppResult.Success(LoginResult(existingToken, member = tokenStore.getMemberSnapshot()))
            }
            // A background call without a session has nothing to maintain.
            if (!explicitLogin && existingToken.isNullOrBlank()) return@withLock AppResult.Success(null)

            // Identity is required, so without a device store this throws
            // remember_protocol_required, a code that clears nothing.
            val identity = rememberIdentity(optional = false)!!
            val remembered = tokenStore.getRememberedLogin()
            if (remembered == null) {
                // The thrown error is caught by the generic handler below and returned as an error
                // result.
                if (explicitLogin) error("没有可用的一键登录记录。")
                // Enrolment keeps the current session token; only the member data and remember token are stored.
                val currentToken = existingToken!!
                // existingToken is non-blank here, because a background call without a token has
                // already returned above.
                val response = chargeApi.rememberEnroll(
                    token = currentToken,
                    clientType = identity.clientType,
                    instanceId = identity.instanceId,
                    deviceDigest = identity.deviceDigest
                )
                val result = parseLoginResult(unwrapRememberDataOrThrow(response))
                val member = result.member
                tokenStore.saveLogin(
                    currentToken,
                    memberId = member?.id ?: tokenStore.getMemberId(),
                    username = member?.nickname ?: member?.username ?: tokenStore.username,
                    member = result.member,
                    rememberToken = result.rememberToken,
                    rememberSaved = result.rememberSaved
                )
                // The returned result carries the current session token in place of any token the
                // server sent.
                return@withLock AppResult.Success(result.copy(token = currentToken))
            }

            // Without an explicit login the remembered credential is refreshed at most once a day.
            val refreshDue = System.currentTimeMillis() - remembered.lastRefreshedAt >= 24 * 60 * 60 * 1000L
            // Example: refreshed 23 hours ago, a background call returns Success(null); at 24
            // hours or later, or on any explicit login, the refresh request is sent.
            if (!explicitLogin && !refreshDue) return@withLock AppResult.Success(null)
            val response = chargeApi.rememberRefresh(
                rememberToken = remembered.token,
                clientType = identity.clientType,
                instanceId = identity.instanceId,
                deviceDigest = identity.deviceDigest
            )
            val result = parseLoginResult(unwrapRememberDataOrThrow(response))

            // A reply without a token raises a code that does not invalidate, so the stored
            // credentials stay.
            val token = result.token?.takeIf { it.isNotBlank() } ?: throw RememberCredentialException("remember_temporarily_unavailable")
            tokenStore.markRememberedRefreshed(token, result.member)
            AppResult.Success(result)
        } catch (exc: RememberCredentialException) {
            // Only remember_invalid and remember_account_unavailable clear both the current
            // session and the remembered login.
            if (exc.invalidatesCredential) {
                tokenStore.clearCurrent()
                tokenStore.clearRemembered()
            }
            AppResult.Error(ChineseErrorMapper.toChinese(exc.code))
        } catch (exc: Throwable) {
            if (exc is CancellationException) throw exc
            AppResult.Error(ChineseErrorMapper.fromThrowable(exc))
        }
    }

    /**
     * Turns maintainLogin's Success(null) into an error, so callers get either a LoginResult or an
     * error.
     */
    suspend fun loginRememberedMember(): AppResult<LoginResult> = when (val result = maintainLogin(explicitLogin = true)) {
        is AppResult.Success -> result.value?.let { AppResult.Success(it) } ?: AppResult.Error("没有可用的一键登录记录。")
        is AppResult.Error -> result
    }

    suspend fun forgetRememberedLogin(): AppResult<Boolean> = rememberMutex.withLock {
        // With no remembered login there is nothing to forget; this succeeds without a request.
        val remembered = tokenStore.getRememberedLogin() ?: return@withLock AppResult.Success(true)
        try {
            val identity = rememberIdentity(optional = false)!!
            val response = chargeApi.rememberForget(
                rememberToken = remembered.token,
                clientType = identity.clientType,
                instanceId = identity.instanceId,
                deviceDigest = identity.deviceDigest
            )
            unwrapRememberDataOrThrow(response)
            // The remembered login is cleared only after the server confirms.
            tokenStore.clearRemembered()
            AppResult.Success(true)
        } catch (exc: RememberCredentialException) {
            // A code that invalidates the credential is treated as success after clearing locally;
            // other codes leave the record in place and report an error.
            if (exc.invalidatesCredential) {
                tokenStore.clearRemembered()
                AppResult.Success(true)
            } else {
                AppResult.Error(ChineseErrorMapper.toChinese(exc.code))
            }
        } catch (exc: Throwable) {
            if (exc is CancellationException) throw exc
            AppResult.Error(ChineseErrorMapper.fromThrowable(exc))
        }
    }

    // Validation helpers, request-id builders, whitelist normalizers and a cached top-settings loader.

    internal fun validateTutorialDraft(draft: TutorialDraft) {
        // The category must be 19..23, the trimmed title 1 to 120 characters and the body
        // non-blank and at most 20000 characters.
        if (draft.categoryId !in 19..23) throw IllegalStateException("请选择教程分类。")
        if (draft.title.trim().isBlank()) throw IllegalStateException("请填写教程标题。")
        if (draft.title.trim().length > 120) throw IllegalStateException("教程标题不能超过120字。")
        if (draft.body.trim().isBlank()) throw IllegalStateException("请填写教程正文。")
        if (draft.body.length > 20000) throw IllegalStateException("教程正文不能超过20000字。")
    }

    /**
     * Example: farmActionId("mail_claim") gives farm_mail_claim_ followed by a random UUID, new on
     * every call.
     */
    internal fun farmActionId(action: String): String =
        "farm_${action}_${UUID.randomUUID()}"

    /**
     * Example: memberMailActionId("claim") gives member-mail-claim- followed by a random UUID.
     */
    private fun memberMailActionId(action: String): String =
        "member-mail-${action}-${UUID.randomUUID()}"

    /**
     * " Unread " becomes unread; any other value, including blank, becomes all.
     */
    private fun memberMailFilter(filter: String): String =
        when (filter.trim().lowercase()) {
            "unread", "claimed", "expired" -> filter.trim().lowercase()
            else -> "all"
        }

    private suspend fun cachedTopSettings(): TopSettings {
        val now = System.currentTimeMillis()
        // Cached settings stay valid for ten minutes.
        topSettingsCache?.let { cached ->
            if (now - topSettingsCacheAt < 10 * 60_000L) return cached
        }
        // A cached value 9 minutes old is returned; at 10 minutes or more a new fetch is made. On
        // failure DEFAULT is returned without being cached, so the next call tries again.
        return runCatching { TopSettingsResponseParser.parse(api.topSettings()) }
            .onSuccess {
                topSettingsCache = it
                topSettingsCacheAt = now
            }
            .getOrElse { error ->
                if (error is CancellationException) throw error
                TopSettings.DEFAULT
            }
    }

    internal fun validateFavorite(favorite: FavoriteItem) {
        // All three of kind, source and id must be non-blank.
        if (favorite.kind.isBlank() || favorite.source.isBlank() || favorite.id.isBlank()) {
            throw IllegalStateException("收藏记录无效，无法保存。")
        }
    }

    /**
     * Trace: with an id, full validation applies. Without an id the item passes only when kind and
     * source are set and at least one cloud key is non-blank; otherwise validateFavorite runs and
     * throws because the id is blank.
     */
    private fun validateFavoriteForDelete(favorite: FavoriteItem) {
        if (favorite.id.isNotBlank()) {
            validateFavorite(favorite)
            return
        }
        if (favorite.kind.isBlank() || favorite.source.isBlank() || favorite.cloudItemKeys.none { it.isNotBlank() }) {
            validateFavorite(favorite)
        }
    }

    /**
     * " YC " becomes yc; anything else becomes bz.
     */
    internal fun safeFiveSingType(type: String): String =
        when (type.trim().lowercase()) {
            "yc", "fc" -> type.trim().lowercase()
            else -> "bz"
        }

    /**
     * Unknown or blank types become summary.
     */
    internal fun safeWeatherType(type: String): String =
        when (type.trim().lowercase()) {
            "current", "forecast7", "indices" -> type.trim().lowercase()
            else -> "summary"
        }

    /**
     * Unknown tools become lucky.
     */
    private fun safeNumberTool(tool: String): String =
        when (tool.trim().lowercase()) {
            "idcard", "qq", "phone" -> tool.trim().lowercase()
            else -> "lucky"
        }

    /**
     * zodiac_luck maps to itself like the three values above it; anything else becomes horoscope.
     */
    private fun safeZodiacTool(tool: String): String =
        when (tool.trim().lowercase()) {
            "constellation_match", "zodiac_match", "birthday_flower" -> tool.trim().lowercase()
            "zodiac_luck" -> "zodiac_luck"
            else -> "horoscope"
        }

    /**
     * Unknown tools become baijiaxing.
     */
    private fun safeNameTool(tool: String): String =
        when (tool.trim().lowercase()) {
            "name_score", "baby_name", "name_dict", "company_name" -> tool.trim().lowercase()
            else -> "baijiaxing"
        }

    /**
     * Unknown periods become day.
     */
    private fun safeZodiacPeriod(period: String): String =
        when (period.trim().lowercase()) {
            "week", "year", "month" -> period.trim().lowercase()
            else -> "day"
        }

    /**
     * Exactly four digits: "0123" passes, while "123" and "12345" fail.
     */
    internal fun isValidRequiredPhoneSuffix(value: String): Boolean = value.matches(Regex("^\\d{4}$"))

    /**
     * Stock favorites are kind stock with source eastmoney-stock or eastmoney.
     */
    private fun isStockFavorite(favorite: FavoriteItem): Boolean =
        favorite.kind == "stock" && (favorite.source == "eastmoney-stock" || favorite.source == "eastmoney")

    private fun validateAssessmentAnswers(scaleId: String, answers: List<Int>) {
        // The count must equal AssessmentScalePolicy.questionCount(scaleId); each answer is then
        // checked with its 1-based question number, so the first answer is checked as question 1.
        if (answers.size != AssessmentScalePolicy.questionCount(scaleId)) {
            throw IllegalStateException("请完成全部题目后再提交。")
        }
        if (answers.withIndex().any { (index, answer) -> !AssessmentScalePolicy.isValidAnswer(scaleId, answer, index + 1) }) {
            throw IllegalStateException("请选择一个答案。")
        }
    }

    /**
     * Trace: a fully answered father column with gaps in the mother column passes; one gap in each
     * column fails; both lists must still have exactly 25 entries.
     */
    private fun validateParentAssessmentAnswers(scaleId: String, answers: AssessmentParentAnswers) {
        if (!scaleId.equals("pbi_parenting", ignoreCase = true)) throw IllegalStateException("父母双列答案只适用于PBI父母养育方式量表。")
        if (answers.father.size != 25 || answers.mother.size != 25) throw IllegalStateException("请完成全部25题后再提交。")
        val allAnswers = answers.father + answers.mother
        // Gaps are allowed here; only the answers that are present must be valid.
        if (allAnswers.any { it != null && !AssessmentScalePolicy.isValidAnswer(scaleId, it) }) {
            throw IllegalStateException("请选择一个有效的父母评价。")
        }
        val fatherComplete = answers.father.all { it != null }
        val motherComplete = answers.mother.all { it != null }
        if (!fatherComplete && !motherComplete) throw IllegalStateException("至少需要完整填写父亲或母亲一列的25题。")
    }

    private fun validateJobDraft(
        type: Int,
        cll: Int,
        title: String,
        content: String,
        wechat: String,
        phone: String
    ) {
        // type and cll are checked separately, so each must be 7 or 8 but the two need not match.
        if (type !in setOf(7, 8) || cll !in setOf(7, 8)) throw IllegalStateException("请选择招聘或求职。")
        if (title.trim().isBlank()) throw IllegalStateException("请填写标题。")
        if (title.trim().length > 80) throw IllegalStateException("标题最多80字。")
        if (content.trim().isBlank()) throw IllegalStateException("请填写内容。")
        if (content.trim().length > 2000) throw IllegalStateException("内容描述最多2000字。")
        if (wechat.trim().isBlank()) throw IllegalStateException("请填写微信。")
        if (wechat.trim().length > 80) throw IllegalStateException("微信最多80字。")
        if (phone.trim().isBlank()) throw IllegalStateException("请填写联系电话。")
        if (phone.trim().length > 30) throw IllegalStateException("联系电话最多30字。")
        // Dialable characters are counted on the untrimmed phone: "+1-23" has five and passes, "12
        // 34" has four and fails.
        if (phone.count { it.isDigit() || it == '+' || it == '-' } < 5) {
            throw IllegalStateException("联系电话至少填写5个可拨号字符。")
        }
    }

    /**
     * Wraps any thrown error, including requireToken and unwrapDataOrThrow failures, into
     * AppResult.Error through ChineseErrorMapper; cancellation is rethrown so the coroutine still
     * stops.
     */
    private suspend fun <T> call(block: suspend () -> T): AppResult<T> {
        return try {
            AppResult.Success(block())
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            AppResult.Error(ChineseErrorMapper.fromThrowable(error))
        }
    }

    /**
     * Same shape as call, but with a narrower set of messages that reach the caller.
     */
    private suspend fun <T> chinaScienceCall(block: suspend () -> T): AppResult<T> {
        return try {
            AppResult.Success(block())
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            val message = ChineseErrorMapper.fromThrowable(error)
            // Keep messages about login, paging, parameters or connectivity; anything else gets a generic text.
            AppResult.Error(
                if (
                    message.contains("登录") ||
                    message.contains("页码") ||
                    message.contains("栏目参数") ||
                    message.contains("内容标识") ||
                    message.contains("连接") ||
                    message.contains("网络") ||
                    message.contains("超时")
                ) message else "中国科普内容暂时无法加载，请稍后重试。"
            )
        }
    }

    /**
     * Accepts only the five codes in CHINA_SCIENCE_CATEGORIES after trimming; case is not changed,
     * so "News" fails.
     */
    private fun requireChinaScienceCategory(category: String): String {
        val value = category.trim()
        if (value !in CHINA_SCIENCE_CATEGORIES) {
            throw IllegalStateException("中国科普栏目参数无效。")
        }
        return value
    }

    private fun requireChinaScienceDetailKey(detailKey: String): String {
        val value = detailKey.trim()
        // news~123 passes; a number of more than twelve digits fails.
        val standard = Regex("^(news|microvideo|education|books)~\\d{1,12}$")
        // sci_fi keys carry a dddd-dd-dd stamp before the number, so sci_fi~123 fails.
        val scienceFiction = Regex("^sci_fi~\\d{4}-\\d{2}-\\d{2}~\\d{1,12}$")
        if (!standard.matches(value) && !scienceFiction.matches(value)) {
            throw IllegalStateException("中国科普内容标识无效。")
        }
        return value
    }

    private suspend fun <T> noticeCall(block: suspend () -> T): AppResult<T> {
        return try {
            AppResult.Success(block())
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            val message = ChineseErrorMapper.fromThrowable(error)
            // IllegalStateException messages are kept, which covers requireToken and the local id
            // checks; other errors keep their text only when it mentions network or connection.
            AppResult.Error(
                when (error) {
                    is IllegalStateException -> message
                    else -> if (message.contains("网络") || message.contains("连接")) message else "通知专栏接口返回异常，请稍后重试。"
                },
            )
        }
    }

    private suspend fun <T> memberMailCall(block: suspend (String) -> T): AppResult<T> {
        // This runs outside call, so a missing token is turned into an AppResult.Error here.
        val token = try {
            requireToken()
        } catch (error: IllegalStateException) {
            return AppResult.Error(ChineseErrorMapper.fromThrowable(error))
        }
        // The block receives the token read above, so the token sent and the one compared on
        // failure are the same value.
        val result = call { block(token) }
        // Drop the stored token only if it is still the one that was rejected.
        if (result is AppResult.Error && result.message.contains("登录已失效")) {
            tokenStore.compareAndClear(token)
        }
        return result
    }

    private suspend fun <T> assessmentCall(block: suspend () -> T): AppResult<T> {
        return try {
            AppResult.Success(block())
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            // Gson parse errors, a malformed-JSON class name and the BEGIN_OBJECT mismatch text
            // all count as a bad payload and are reported with one fixed message.
            val malformedPayload =
                error is JsonParseException ||
                    error::class.java.simpleName.contains("MalformedJson", ignoreCase = true) ||
                    error.message.orEmpty().contains("Expected BEGIN_OBJECT", ignoreCase = true)
            AppResult.Error(
                if (malformedPayload) {
                    "心理测评接口返回了无法识别的数据，本次操作未完成，也未扣除积分。"
                } else {
                    AssessmentErrorMapper.fromThrowable(error)
                },
            )
        }
    }

    /**
     * Runs the blocking OkHttp call on Dispatchers.IO, closes the response through use, and
     * returns the raw JSON without unwrapping it.
     */
    suspend fun executeJson(
        request: Request,
        invalidJsonMessage: String = "招聘求职接口返回异常，请确认服务器接口正常。",
    ): JsonElement = withContext(Dispatchers.IO) {
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            // The body is read before the status check, but a non-2xx status always yields the
            // fixed network message whatever the body holds.
            if (!response.isSuccessful) {
                throw IllegalStateException("网络连接失败，请稍后重试。")
            }
            // A parse failure is replaced by invalidJsonMessage; resource callers pass their own
            // text and job callers use the default.
            runCatching { JsonParser.parseString(body) }
                .getOrElse { throw IllegalStateException(invalidJsonMessage) }
        }
    }

    /**
     * Same shape as call, but messages come from EmailAuthErrorMapper.
     */
    private suspend fun <T> emailAuthCall(block: suspend () -> T): AppResult<T> {
        return try {
            AppResult.Success(block())
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            AppResult.Error(
                EmailAuthErrorMapper.fromThrowable(error)
            )
        }
    }

    internal fun unwrapDataOrThrow(root: JsonElement): JsonElement {
        // Arrays and primitives pass through untouched.
        if (!root.isJsonObject) return root
        val obj = root.asJsonObject

        val success = obj.get("success")?.asBooleanSafely()
        // Only an explicit false, including 0, "false" or "no", throws; a missing or unreadable
        // success field continues.
        if (success == false) {
            throw IllegalStateException(ChineseErrorMapper.toChinese(obj.messageText()))
        }

        // The first non-null key wins and its siblings are dropped: {success:true, items:[...],
        // total:5} returns only the items array.
        obj.firstExisting("data", "result", "items", "list", "articles", "tools", "categories")?.let { return it }

        val message = obj.messageText()
        // An object with a message and at most three entries is raised as an error whatever its
        // success flag: {success:true, message:"x"} throws.
        if (!message.isNullOrBlank() && obj.entrySet().size <= 3) {
            throw IllegalStateException(ChineseErrorMapper.toChinese(message))
        }

        // Anything else is returned as the whole object.
        return obj
    }

    private fun parseLoginResult(data: JsonElement): LoginResult {
        return LoginResponseParser.parse(data)
    }

    private fun unwrapRememberDataOrThrow(root: JsonElement): JsonElement {
        // Unlike unwrapDataOrThrow, a non-object reply is an error, and failure messages are kept
        // as raw codes for RememberCredentialException instead of being translated here.
        val obj = root.takeIf(JsonElement::isJsonObject)?.asJsonObject
            ?: throw RememberCredentialException("remember_temporarily_unavailable")
        obj.get("success")?.asBooleanSafely()?.let { success ->
            if (!success) {
                throw RememberCredentialException(
                    obj.messageText()?.trim().orEmpty().ifBlank { "remember_temporarily_unavailable" }
                )
            }
        }
        // Returns data or result when present, otherwise the whole object.
        return obj.firstExisting("data", "result") ?: obj
    }

    private fun rememberIdentity(optional: Boolean): RememberIdentity? {
        val store = clientDeviceIdStore
        if (store == null) {
            // Required identity without a device store is a remember error that does not
            // invalidate, so it clears nothing.
            if (!optional) throw RememberCredentialException("remember_protocol_required")
            return null
        }
        return RememberIdentity(
            clientType = "android",
            instanceId = store.loadOrCreate(),
            deviceDigest = store.deviceDigest()
        )
    }

    /**
     * Matching uses the trimmed Locale.ROOT-lowercased text, so "Nickname Exists" maps to the
     * nickname message; unmatched text goes to ChineseErrorMapper.toChinese.
     */
    private fun memberIdentityError(message: String): String {
        return when (message.trim().lowercase(Locale.ROOT)) {
            "该功能已取消，请联系管理员处理密码问题" -> "该功能已取消，请联系管理员处理密码问题。"
            "账号已被停用" -> "账号已被停用。"
            "nickname exists" -> "昵称已被使用，请更换昵称。"
            "username exists" -> "通行证名称已存在，请更换通行证名称。"
            "请升级到最新版后使用会员功能" -> "请升级到最新版后使用会员功能。"
            "账号已被停用。" -> "账号已被停用。"
            else -> ChineseErrorMapper.toChinese(message.trim())
        }
    }

    /**
     * Carries a server or local code. It extends IllegalStateException, and maintainLogin and
     * forgetRememberedLogin catch it before their generic Throwable handlers.
     */
    private class RememberCredentialException(
        val code: String
    ) : IllegalStateException(code) {
        /**
         * Only these two codes clear stored credentials; every other code leaves them in place.
         */
        val invalidatesCredential: Boolean
            get() = code == "remember_invalid" || code == "remember_account_unavailable"
    }

    /**
     * The three device fields sent with login, registration and every remember request.
     */
    private data class RememberIdentity(
        val clientType: String,
        val instanceId: String,
        val deviceDigest: String
    )

    /**
     * JvmName is needed because this extension and the member unwrapDataOrThrow(JsonElement) would
     * both compile to a method taking one JsonElement.
     */
    @JvmName("unwrapReceiverDataOrThrow")
    internal fun JsonElement.unwrapDataOrThrow(): JsonElement = unwrapDataOrThrow(this)

    /**
     * Same signature clash as above, this time with parseObject(JsonElement, Class).
     */
    @JvmName("parseReceiverObject")
    internal fun <T> JsonElement.parseObject(clazz: Class<T>): T? = parseObject(this, clazz)

    /**
     * Looks in data, result and item first, and uses member only when parsing into Member; a
     * non-object target returns null instead of throwing, and callers turn that into a default or
     * an error.
     */
    internal fun <T> parseObject(root: JsonElement, clazz: Class<T>): T? {
        val target = when {
            root.isJsonObject -> {
                val obj = root.asJsonObject
                obj.firstExisting("data", "result", "item")
                    ?: obj.firstExisting("member")?.takeIf { clazz == Member::class.java }
                    ?: root
            }
            else -> root
        }
        if (!target.isJsonObject) return null
        return gson.fromJson(target, clazz)
    }

    /**
     * Items that Gson cannot convert are skipped, so a list of three with one bad element returns
     * two.
     */
    internal fun <T> parseList(root: JsonElement, clazz: Class<T>): List<T> {
        val target = when {
            root.isJsonObject -> root.asJsonObject.firstExisting("data", "items", "list", "articles", "tools", "categories", "rows") ?: root
            else -> root
        }

        if (target.isJsonArray) {
            return target.asJsonArray.mapNotNull { item ->
                runCatching { gson.fromJson(item, clazz) }.getOrNull()
            }
        }

        if (target.isJsonObject) {
            val obj = target.asJsonObject
            // Example: {data:{rows:[a,b]}} unwraps data first and then finds the rows array.
            val nested = obj.firstExisting("children", "items", "list", "rows")
            if (nested != null && nested.isJsonArray) {
                return nested.asJsonArray.mapNotNull { item -> runCatching { gson.fromJson(item, clazz) }.getOrNull() }
            }
        }

        // Any other shape, including primitives, yields an empty list.
        return emptyList()
    }

    /**
     * Pre-order: a parent A whose child B has a child C gives [A, B, C].
     */
    private fun flattenCategory(category: Category): List<Category> {
        return listOf(category) + (category.children ?: emptyList()).flatMap { child -> flattenCategory(child) }
    }

    /**
     * Heuristic match on English or Chinese wording; only these messages make login clear the
     * current session.
     */
    private fun isCredentialLoginError(message: String): Boolean {
        val normalized = message.lowercase()
        return normalized.contains("invalid username or password") ||
            normalized.contains("username or password") ||
            message.contains("用户名") && message.contains("密码") ||
            message.contains("账号") && message.contains("密码") ||
            message.contains("登录失败") && message.contains("检查")
    }

    /**
     * JSON nulls are skipped: {data:null, result:{}} returns the result object.
     */
    private fun JsonObject.firstExisting(vararg names: String): JsonElement? {
        for (name in names) {
            val value = get(name)
            if (value != null && !value.isJsonNull) return value
        }
        return null
    }

    /**
     * Only primitive values count; an object under message gives null without trying msg or error.
     */
    private fun JsonObject.messageText(): String? {
        return firstExisting("message", "msg", "error")?.let { element ->
            if (element.isJsonPrimitive) element.asString else null
        }
    }

    /**
     * true, 1, "TRUE", "1" and "yes" read as true; false, 0, "false" and "no" read as false;
     * objects, arrays, JSON null and conversion failures give null.
     */
    private fun JsonElement.asBooleanSafely(): Boolean? {
        return runCatching {
            when {
                isJsonPrimitive && asJsonPrimitive.isBoolean -> asBoolean
                isJsonPrimitive && asJsonPrimitive.isNumber -> asInt != 0
                isJsonPrimitive && asJsonPrimitive.isString -> asString.lowercase(Locale.ROOT).let {
                    it == "true" || it == "1" || it == "yes"
                }
                else -> null
            }
        }.getOrNull()
    }

    fun markFavoriteOpened(favorite: FavoriteItem) {
    }

    /**
     * Streams the file straight from the ContentResolver instead of loading it into memory;
     * contentLength reports the caller's size.
     */
    internal class ContentUriRequestBody(
        private val contentResolver: ContentResolver,
        private val uri: Uri,
        private val mime: String,
        private val size: Long
    ) : RequestBody() {
        /**
         * A blank mime type falls back to application/octet-stream.
         */
        override fun contentType() = (mime.ifBlank { "application/octet-stream" }).toMediaTypeOrNull()
        override fun contentLength() = size
        override fun writeTo(sink: BufferedSink) {
            // Each writeTo opens a new stream, so the body can be written more than once; a null
            // stream throws cloud_clipboard_file_read_failed.
            contentResolver.openInputStream(uri)?.use { input -> sink.writeAll(input.source()) }
                ?: throw IllegalStateException("cloud_clipboard_file_read_failed")
        }
    }

    private companion object {
        /**
         * Order matters: chinaScienceCategories compares the server's codes with this list by list
         * equality.
         */
        val CHINA_SCIENCE_CATEGORIES = listOf(
            "news", "microvideo", "sci_fi", "education", "books",
        )
        /**
         * Both categories and details must use one of these content types.
         */
        val CHINA_SCIENCE_CONTENT_TYPES = setOf("article", "video")
        /**
         * Failure codes for which assessmentReportConfirm sets ExplicitFailure's terminal flag to
         * true; billing_quote_processing is handled separately as Pending.
         */
        val ASSESSMENT_REPORT_TERMINAL_NO_CHARGE_CODES = setOf(
            "assessment_record_required",
            "assessment_version_unsupported",
            "billing_quote_required",
            "billing_quote_expired",
            "insufficient_balance",
            "report_generation_failed",
        )
        const val CHINA_SCIENCE_API_ERROR = "中国科普内容暂时无法加载，请稍后重试。"
        const val REMEMBER_REFRESH_INTERVAL_MS = 86_400_000L
        const val TOP_SETTINGS_CACHE_MS = 600_000L
        // Modes accepted by the picker endpoint; anything else falls back to "strong_safe".
        val STOCK_PICKER_SUPPORTED_MODES = setOf(
            "near_high",
            "custom",
            "volume_start",
            "strong",
            "volume",
            "risk_filter",
            "watchlist",
            "ma",
            "value",
            "low_volume",
            "strong_safe",
            "dividend",
            "drop_review",
            "pullback_stable",
            "short_active",
            "pullback",
        )
    }
}
