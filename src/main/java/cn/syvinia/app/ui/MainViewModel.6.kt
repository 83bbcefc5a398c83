package cn.syvinia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import cn.syvinia.app.BuildConfig
import cn.syvinia.app.model.FunTestAiAnswer
import cn.syvinia.app.model.FunTestAiConfirmation
import cn.syvinia.app.model.FunTestAiPrepared
import cn.syvinia.app.model.FunTestAiQuote
import cn.syvinia.app.model.FunTestCatalog
import cn.syvinia.app.model.FunTestDetail
import cn.syvinia.app.model.FunTestQuestionSet
import cn.syvinia.app.model.FunTestScoreResponse
import cn.syvinia.app.model.GlobalSearchPage
import cn.syvinia.app.model.LoginResult
import cn.syvinia.app.model.MemberSecurityQuestion
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.GlobalSearchCatalog
import cn.syvinia.app.repository.GlobalSearchCatalogStore
import cn.syvinia.app.repository.GlobalSearchSource
import cn.syvinia.app.repository.SyviniaRepository
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Every timed call in this class reports a timeout as an AppResult.Error instead of throwing.
 */
class MainViewModel(application: Application) :
    AndroidViewModel(application),
    AssessmentReportGateway {

    /**
     * One repository per view model, pointed at the base URL fixed in the build configuration.
     */
    private val repository = SyviniaRepository(BuildConfig.SYVINIA_API_BASE_URL)
    private val globalSearchCatalogStore = GlobalSearchCatalogStore(application)

    suspend fun globalSearchSource(source: GlobalSearchSource, query: String, page: Int): AppResult<GlobalSearchPage> {
        // The query is trimmed before the check and before it is sent, so a whitespace-only query
        // returns an error without any network call.
        val normalizedQuery = query.trim()
        if (normalizedQuery.isBlank()) {
            return AppResult.Error("\u8bf7\u8f93\u5165\u641c\u7d22\u5173\u952e\u8bcd\u3002")
        }
        // ANYSEARCH gets 20 seconds and every other source gets 15. When time runs out, the
        // repository call is cancelled and null falls through to the error below.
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
            // The page size is fixed at 20. For example, page 25 on BING is sent as page 20, and
            // page 0 on any source is sent as page 1.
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

    suspend fun downloadBingImage(id: String, purpose: String): AppResult<ByteArray> {
        // Image downloads get a flat 20-second limit whatever the purpose.
        return withTimeoutOrNull(20_000L) {
            repository.downloadBingImage(id, purpose)
        } ?: AppResult.Error("\u56fe\u7247\u4e0b\u8f7d\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002")
    }

    suspend fun resolveWechatArticle(query: String, page: Int, itemId: String): AppResult<String> {
        return withTimeoutOrNull(15_000L) {
            repository.resolveWechatArticle(query, page, itemId)
        } ?: AppResult.Error("\u5fae\u4fe1\u6587\u7ae0\u94fe\u63a5\u89e3\u6790\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002")
    }

    /**
     * Reads the stored catalog with no network call. The result may be null.
     */
    fun cachedGlobalSearchCatalog(): GlobalSearchCatalog? = globalSearchCatalogStore.load()

    suspend fun globalSearchCatalog(): AppResult<GlobalSearchCatalog> {
        val result = withTimeoutOrNull(15_000L) {
            repository.globalSearchCatalog()
        } ?: AppResult.Error("\u641c\u7d22\u5206\u7c7b\u6682\u65f6\u65e0\u6cd5\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002")
        // Only a successful fetch is saved, so a failed or timed-out fetch leaves the previously
        // stored catalog for cachedGlobalSearchCatalog to return.
        if (result is AppResult.Success) {
            // Caching failures are ignored; the fresh result is still returned.
            runCatching { globalSearchCatalogStore.save(result.value) }
        }
        return result
    }

    /**
     * The fun-test, login and security-question calls below have no timeout here and wait as long
     * as the repository takes.
     */
    suspend fun funTestList(): AppResult<FunTestCatalog> = repository.funTestList()

    suspend fun funTestQuestions(testId: String): AppResult<FunTestQuestionSet> =
        repository.funTestQuestions(testId)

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
}
