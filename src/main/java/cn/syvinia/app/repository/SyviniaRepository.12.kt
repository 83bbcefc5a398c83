package cn.syvinia.app.repository

import android.content.Context
import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.IthomeArticle
import cn.syvinia.app.model.IthomeCategory
import cn.syvinia.app.model.IthomeListResult
import cn.syvinia.app.model.JobActionResult
import cn.syvinia.app.model.JobDetail
import cn.syvinia.app.model.JobMyInfo
import cn.syvinia.app.model.JobPage
import cn.syvinia.app.model.KyLearningArticle
import cn.syvinia.app.model.KyLearningCategory
import cn.syvinia.app.model.KyLearningListResult
import cn.syvinia.app.model.PengpaiNewsArticle
import cn.syvinia.app.model.PengpaiNewsListResult

// This file is an excerpt of SyviniaRepository. It holds the remote calls for the
// news, learning and job sections, each wrapped in call() and parsed by its section's parser.
// Members declared elsewhere in the class that this excerpt uses:
//   private suspend fun <T> call(block: suspend () -> T): AppResult<out T>
//   fun requireToken(): String
//   private fun validateJobDraft(type: Int, cll: Int, title: String, content: String, wechat: String, phone: String)
//   private suspend fun executeJson(request: Request, cacheKey: String? = null): JsonElement
class SyviniaRepository(
    context: Context,
    baseUrl: String = SyviniaApiService.DEFAULT_BASE_URL
) {
    /**
     * The application context is kept so the repository does not hold on to the caller's Activity.
     */
    private val sessionStore = SessionStore(context.applicationContext)
    private val localCache = LocalResponseCache(context.applicationContext)

    /**
     * The token is read through a lambda, so each read sees the store's current value rather than
     * one captured at construction.
     */
    private val api = SyviniaApiService(baseUrl) { sessionStore.token }

        suspend fun pengpaiNewsList(category: String, page: Int, size: Int): AppResult<PengpaiNewsListResult> = call {
            // A blank category falls back to "important", page is raised to at least 1 and size is
            // clamped to 1..50, so page 0 with size 200 is sent as page 1, size 50.
            PengpaiNewsResponseParser.list(api.pengpaiNewsList(category = category.trim().ifBlank { "important" }, page = page.coerceAtLeast(1), size = size.coerceIn(1, 50)))
        }

        suspend fun pengpaiNewsDetail(id: String): AppResult<PengpaiNewsArticle> = call {
            PengpaiNewsResponseParser.detail(api.pengpaiNewsDetail(id = id.trim()))
        }

        suspend fun ithomeCategories(): AppResult<List<IthomeCategory>> = call {
            IthomeResponseParser.categories(api.ithomeCategories())
        }

        suspend fun ithomeList(category: String, page: Int, size: Int = 20): AppResult<IthomeListResult> = call {
            // Blank category defaults to "latest". Page and size are bounded as in
            // pengpaiNewsList.
            IthomeResponseParser.list(api.ithomeList(category = category.trim().ifBlank { "latest" }, page = page.coerceAtLeast(1), size = size.coerceIn(1, 50)))
        }

        suspend fun ithomeDetail(id: String): AppResult<IthomeArticle> = call {
            IthomeResponseParser.detail(api.ithomeDetail(id = id.trim()))
        }

        suspend fun kyLearningCategories(): AppResult<List<KyLearningCategory>> = call {
            KyLearningResponseParser.categories(api.kyLearningCategories())
        }

        suspend fun kyLearningList(category: String, page: Int, size: Int = 20): AppResult<KyLearningListResult> = call {
            // Blank category defaults to "all". Page and size are bounded the same way.
            KyLearningResponseParser.list(api.kyLearningList(category = category.trim().ifBlank { "all" }, page = page.coerceAtLeast(1), size = size.coerceIn(1, 50)))
        }

        suspend fun kyLearningDetail(id: String): AppResult<KyLearningArticle> = call {
            KyLearningResponseParser.detail(api.kyLearningDetail(id = id.trim()))
        }

        /**
         * Unlike the news and learning lists, page and size are passed through unclamped, and a
         * null cll is handed on as is.
         */
        suspend fun jobList(cll: Int?, page: Int, size: Int): AppResult<JobPage> = call {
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
            // Validation runs on the raw strings before the token is read, while the request below
            // carries the trimmed values.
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
            JobResponseParser.action(executeJson(request))
        }

        suspend fun jobTop(id: String): AppResult<JobActionResult> = call {
            // A blank id fails here, before requireToken() is read and before any request is
            // built. The id is sent untrimmed.
            if (id.isBlank()) throw ApiException(null, "招聘 id 为空。")
            val request = ApiRequestBuilder.post("job/top", mapOf("id" to id), requireToken())
            JobResponseParser.action(executeJson(request))
        }

        suspend fun jobDelete(id: String): AppResult<JobActionResult> = call {
            if (id.isBlank()) throw ApiException(null, "招聘 id 为空。")
            val request = ApiRequestBuilder.post("job/delete", mapOf("id" to id), requireToken())
            JobResponseParser.action(executeJson(request))
        }

}
