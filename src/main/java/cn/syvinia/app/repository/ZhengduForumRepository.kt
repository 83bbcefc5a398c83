/*
 * Wraps a forum's HTTP API in suspend methods that return AppResult instead of throwing. Each
 * public network method runs its work through call, which moves it to the IO dispatcher, rethrows
 * cancellation and turns any other failure into an AppResult.Error via the error mapper. Reads
 * build a URL with ZhengduForumRequestBuilder, fetch it with get or getString, and hand the result
 * to ZhengduForumResponseParser. Writes go through postResponse, which merges common parameters
 * with the call's own pairs into a form POST. Login state lives in authStore: login saves it,
 * logout clears it, and every method needing a user reads it fresh through requireAuth.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.api.AppHttpClients
import cn.syvinia.app.model.ZhengduAuth
import cn.syvinia.app.model.ZhengduBoard
import cn.syvinia.app.model.ZhengduThread
import cn.syvinia.app.model.ZhengduThreadCategory
import cn.syvinia.app.model.ZhengduThreadDetail
import cn.syvinia.app.model.ZhengduThreadPage
import cn.syvinia.app.storage.ZhengduForumAuthStore
import cn.syvinia.app.storage.ZhengduForumFootprintStore
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * The default client allows 15 seconds to connect and 30 seconds each for reads and writes;
 * callers may inject their own client instead.
 */
class ZhengduForumRepository(
    private val authStore: ZhengduForumAuthStore,
    private val footprintStore: ZhengduForumFootprintStore,
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(AppHttpClients.StandInInterceptor)
        .build(),
) {
    /**
     * Read from the store on every access and never cached here, so a login or logout is seen by
     * the very next call.
     */
    val auth: ZhengduAuth? get() = authStore.getAuth()

    suspend fun rankingThreads(orderBy: String, page: Int): AppResult<ZhengduThreadPage> =
        call { ZhengduForumResponseParser.threadPage(get(ZhengduForumRequestBuilder.rankingThreads(orderBy, page, auth?.auth))) }

    suspend fun forumBoards(): AppResult<List<ZhengduBoard>> =
        call { ZhengduForumResponseParser.boards(get(ZhengduForumRequestBuilder.forumList(auth?.auth))) }

    suspend fun forumThreads(fid: String, page: Int): AppResult<ZhengduThreadPage> =
        call { ZhengduForumResponseParser.threadPage(get(ZhengduForumRequestBuilder.forumThreads(fid, page, auth?.auth))) }

    suspend fun userThreads(page: Int): AppResult<ZhengduThreadPage> = call {
        // requireAuth throws inside call, so a missing login comes back as AppResult.Error rather
        // than as an exception.
        val current = requireAuth()
        ZhengduForumResponseParser.threadPage(get(ZhengduForumRequestBuilder.userThreads(current.uid, page, current.auth)))
    }

    suspend fun userPosts(page: Int): AppResult<ZhengduThreadPage> = call {
        val current = requireAuth()
        ZhengduForumResponseParser.threadPage(get(ZhengduForumRequestBuilder.userPosts(current.uid, page, current.auth)))
    }

    suspend fun searchThreads(keyword: String, page: Int): AppResult<ZhengduThreadPage> = call {
        // A blank keyword is rejected before any request is made.
        if (keyword.isBlank()) error("搜索关键词不能为空。")
        ZhengduForumResponseParser.threadPage(get(ZhengduForumRequestBuilder.search(keyword, page, auth?.auth)))
    }

    suspend fun threadDetail(
        tid: String,
        page: Int,
        footprint: ZhengduThread? = null,
    ): AppResult<ZhengduThreadDetail> = call {
        val detail = ZhengduForumResponseParser.threadDetail(get(ZhengduForumRequestBuilder.thread(tid, page, auth?.auth)))
        // The footprint is stored only after the detail was fetched and parsed, so a failed load
        // leaves the history unchanged.
        footprint?.let { footprintStore.add(it) }
        detail
    }

    suspend fun threadCategories(fid: String): AppResult<List<ZhengduThreadCategory>> = call {
        val current = requireAuth()
        // The create form is fetched as raw text rather than JSON, and the parser pulls the
        // categories out of that text.
        ZhengduForumResponseParser.threadCategories(getString(ZhengduForumRequestBuilder.threadCreateForm(fid, current.auth)))
    }

    suspend fun login(username: String, password: String): AppResult<ZhengduAuth> = call {
        // The username is sent under both the email and the username keys, and clienttime is whole
        // seconds from the millisecond clock, e.g. 1234567 ms becomes "1234".
        val response = postResponse(
            path = "user-login.htm",
            auth = null,
            params = arrayOf(
                "email" to username,
                "username" to username,
                "password" to password,
                "clienttime" to (System.currentTimeMillis() / 1000L).toString(),
                "referer" to "/",
            ),
        )
        // If the body carries no auth, fall back to the session cookies of a successful response.
        val auth = runCatching { ZhengduForumResponseParser.login(response.body) }
            .getOrElse {
                // ensureSuccess runs before the cookie fallback, so an error reported in the body
                // wins; if no auth can be built from the cookies, the original parse failure is
                // rethrown.
                ZhengduForumResponseParser.ensureSuccess(response.body)
                ZhengduCookieAuthExtractor.extract(response.setCookies) ?: throw it
            }
        // Reached only when auth was obtained, so a failed login never overwrites stored
        // credentials.
        authStore.save(auth)
        auth
    }

    suspend fun reply(fid: String, tid: String, message: String, pid: String = ""): AppResult<Unit> = call {
        if (fid.isBlank() || tid.isBlank()) error("无法确定要回复的帖子。")
        val current = requireAuth()
        val signature = ZhengduReplySignature.withSignature(message)
        val params = mutableListOf("fid" to fid, "tid" to tid, "message" to signature)
        // The default empty pid means no pid field is sent at all.
        if (pid.isNotBlank()) params += "pid" to pid
        ZhengduForumResponseParser.ensureSuccess(post("post-post.htm", current.auth, *params.toTypedArray()))
    }

    suspend fun edit(
        fid: String,
        pid: String,
        subject: String?,
        message: String,
        typeIds: Map<String, String>,
    ): AppResult<Unit> = call {
        if (fid.isBlank() || pid.isBlank()) error("无法确定要编辑的帖子。")
        if (message.isBlank()) error("内容不能为空。")
        // A null subject leaves the subject out of the request; only a non-null blank subject is
        // rejected.
        if (subject != null && subject.isBlank()) error("标题不能为空。")
        val current = requireAuth()
        val params = mutableListOf(
            "fid" to fid,
            "pid" to pid,
            "message" to ZhengduReplySignature.withSignature(message),
        )
        // All four type keys are always sent, with missing ones as "0"; e.g. typeIds of
        // {typeid2=7} posts typeid1=0, typeid2=7, typeid3=0, typeid4=0.
        listOf("typeid1", "typeid2", "typeid3", "typeid4").forEach { key ->
            params += key to (typeIds[key] ?: "0")
        }
        // The subject is sent trimmed, and only when one was given.
        subject?.trim()?.takeIf { it.isNotBlank() }?.let { params += "subject" to it }
        ZhengduForumResponseParser.ensureSuccess(post("post-update.htm", current.auth, *params.toTypedArray()))
    }

    /**
     * Turns a single typeId into a category with field name "typeid" and an empty second field; a
     * null or blank typeId gives an empty list, so no category is sent.
     */
    suspend fun publishThread(
        fid: String,
        subject: String,
        message: String,
        typeId: String? = null,
    ): AppResult<Unit> = publishThread(
        fid = fid,
        subject = subject,
        message = message,
        selectedCategories = listOfNotNull(typeId?.takeIf { it.isNotBlank() }?.let { ZhengduThreadCategory(it, "", "typeid") }),
    )

    suspend fun publishThread(
        fid: String,
        subject: String,
        message: String,
        selectedCategories: List<ZhengduThreadCategory>,
    ): AppResult<Unit> = call {
        // Auth is checked before the text, so a logged-out user gets the login error even when the
        // subject is blank.
        val current = requireAuth()
        val cleanSubject = subject.trim()
        val cleanMessage = message.trim()
        // The checks run on trimmed text, so whitespace-only input is rejected.
        if (cleanSubject.isBlank()) error("标题不能为空")
        if (cleanMessage.isBlank()) error("内容不能为空")
        val params = mutableListOf("fid" to fid, "subject" to cleanSubject, "message" to ZhengduReplySignature.withSignature(cleanMessage))
        selectedCategories.forEach { category ->
            if (category.fieldName.isNotBlank() && category.id.isNotBlank()) {
                params += category.fieldName to category.id
            }
        }
        ZhengduForumResponseParser.ensureSuccess(post("post-thread.htm", current.auth, *params.toTypedArray()))
    }

    fun footprints(): List<ZhengduThread> = footprintStore.all()

    fun logout() = authStore.clear()

    private fun requireAuth(): ZhengduAuth = auth ?: error("请先登录后查看")

    /**
     * CancellationException is rethrown so coroutine cancellation still propagates; every other
     * Throwable becomes an Error result.
     */
    private suspend fun <T> call(block: suspend () -> T): AppResult<T> = try {
        AppResult.Success(withContext(Dispatchers.IO) { block() })
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        AppResult.Error(ZhengduForumErrorMapper.fromThrowable(t))
    }

    private fun get(url: String): JsonElement = execute(
        Request.Builder()
            .url(url)
            .get()
            .build(),
    )

    private fun getString(url: String): String = executeString(
        Request.Builder()
            .url(url)
            .get()
            .build(),
    )

    private fun post(path: String, auth: String?, vararg params: Pair<String, String>): JsonElement =
        postResponse(path, auth, params).body

    private fun postResponse(
        path: String,
        auth: String?,
        params: Array<out Pair<String, String>>,
        baseUrl: String = ZhengduForumRequestBuilder.BASE_URL,
    ): HttpJsonResponse {
        val form = FormBody.Builder(Charsets.UTF_8)
        // Common parameters are added first and the call's pairs after them; the builder appends,
        // so a repeated key appears twice in the form.
        ZhengduForumRequestBuilder.commonParams(auth).forEach { (key, value) -> form.add(key, value) }
        params.forEach { (key, value) -> form.add(key, value) }
        val request = Request.Builder()
            .url("$baseUrl$path")
            .header("Accept", "application/json")
            .header("Referer", baseUrl)
            .header("User-Agent", "SyviniaAndroid/${BuildVersionLabel.value}")
            .post(form.build())
            .build()
        return executeResponse(request)
    }

    private fun execute(request: Request): JsonElement = executeResponse(request).body

    private fun executeResponse(request: Request): HttpJsonResponse {
        // use closes the response even when a throw leaves the block early. Any non-success status
        // throws one generic message whatever the body says, and a body that is not valid JSON
        // makes JsonParser throw, which call then maps.
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IllegalStateException("网络连接失败，请稍后重试")
            return HttpJsonResponse(
                body = JsonParser.parseString(body),
                rawBody = body,
                setCookies = response.headers("Set-Cookie"),
            )
        }
    }

    /**
     * Same status handling as executeResponse, but the body is returned as text without JSON
     * parsing.
     */
    private fun executeString(request: Request): String = client.newCall(request).execute().use { response ->
        val body = response.body?.string().orEmpty()
        if (!response.isSuccessful) throw IllegalStateException("网络连接失败，请稍后重试")
        body
    }

    private object BuildVersionLabel {
        /**
         * Sent as the version part of the User-Agent header on every POST.
         */
        const val value: String = "native-list"
    }

    private data class HttpJsonResponse(
        val body: JsonElement,
        val rawBody: String,
        val setCookies: List<String>,
    )
}
