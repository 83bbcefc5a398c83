package cn.syvinia.app.repository

import cn.syvinia.app.api.ApiClient
import cn.syvinia.app.api.AppHttpClients
import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.Announcement
import cn.syvinia.app.model.Category
import cn.syvinia.app.model.ChinaScienceCategories
import cn.syvinia.app.model.ChinaScienceCategory
import cn.syvinia.app.model.FarmAudioCueCatalog
import cn.syvinia.app.model.Member
import cn.syvinia.app.model.RememberedLogin
import cn.syvinia.app.model.TopSettings
import cn.syvinia.app.storage.ClientDeviceIdStore
import cn.syvinia.app.storage.PromptLibraryCacheStore
import cn.syvinia.app.storage.TokenStore
import com.google.gson.Gson
import kotlinx.coroutines.sync.Mutex
import okhttp3.OkHttpClient

class SyviniaRepository(
    private val tokenStore: TokenStore,
    private val clientDeviceIdStore: ClientDeviceIdStore? = null,
    private val promptLibraryCacheStore: PromptLibraryCacheStore? = null,
    private val api: SyviniaApiService = ApiClient.service,
    private val chargeApi: SyviniaApiService = ApiClient.noRetryService,
    private val gameApi: SyviniaApiService = ApiClient.gameService,
    private val gameChargeApi: SyviniaApiService = ApiClient.gameNoRetryService,
    private val gson: Gson = Gson(),
    private val client: OkHttpClient = AppHttpClients.standard,
) {
    private var topSettingsCache: TopSettings? = null
    private var topSettingsCacheAt: Long = 0L
    private val rememberMutex = Mutex()
    private val FARM_API_ERROR = "听香物语接口返回异常，请稍后重试。"
    private val MEMBER_MAIL_API_ERROR = "会员邮箱接口返回异常，请稍后重试。"

    var token: String?
        get() = tokenStore.getToken()
        set(value) {
            tokenStore.setToken(value)
        }

    val memberId: String?
        get() = tokenStore.getMemberId() ?: token

    val memberSnapshot: Member?
        get() = tokenStore.getMemberSnapshot()

    val rememberedLogin: RememberedLogin?
        get() = tokenStore.getRememberedLogin()

    suspend fun categories(): AppResult<List<Category>> = call {
        // Each parsed category can expand into several entries, and the result is a single flat
        // list.
        parseList(unwrapDataOrThrow(api.categories()), Category::class.java)
            .flatMap { category ->
                flattenCategory(category)
            }
    }

    // Any failure while loading the cues falls back to an empty catalog.
    suspend fun farmAudioCues(): AppResult<FarmAudioCueCatalog> = call {
        runCatching {
            // A null parse result still yields an empty catalog, the same as a thrown failure.
            parseObject(unwrapDataOrThrow(api.farmAudioCues()), FarmAudioCueCatalog::class.java)
                ?: FarmAudioCueCatalog()
        }.getOrDefault(FarmAudioCueCatalog())
    }

    suspend fun announcement(): AppResult<Announcement> = call {
        // A response with no readable data becomes a failure with a user-facing message, so
        // callers never get a null announcement.
        parseObject(unwrapDataOrThrow(api.announcement()), Announcement::class.java)
            ?: error("公告暂时无法读取，请稍后重试。")
    }

    suspend fun chinaScienceCategories(): AppResult<List<ChinaScienceCategory>> = chinaScienceCall {
        val categories = parseObject(
            unwrapDataOrThrow(api.chinaScienceCategories(authorization = requireToken())),
            ChinaScienceCategories::class.java,
        ) ?: error(CHINA_SCIENCE_API_ERROR)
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

    private companion object {
        val CHINA_SCIENCE_CATEGORIES = listOf(
            "news", "microvideo", "sci_fi", "education", "books",
        )
        val CHINA_SCIENCE_CONTENT_TYPES = setOf("article", "video")
        val ASSESSMENT_REPORT_TERMINAL_NO_CHARGE_CODES = setOf(
            "assessment_record_required",
            "assessment_version_unsupported",
            "billing_quote_required",
            "billing_quote_expired",
            "insufficient_balance",
            "report_generation_failed",
        )
        const val CHINA_SCIENCE_API_ERROR = "中国科普内容暂时无法加载，请稍后重试。"
        /**
         * 86,400,000 ms = 24 × 60 × 60 × 1000, so one day.
         */
        const val REMEMBER_REFRESH_INTERVAL_MS = 86_400_000L
        /**
         * 600,000 ms = 10 × 60 × 1000, so ten minutes.
         */
        const val TOP_SETTINGS_CACHE_MS = 600_000L
    }
}
