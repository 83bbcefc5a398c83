/*
 * Wraps a forum's JSON-over-HTTP API for listing, searching and reading threads, logging in and
 * out, and publishing, replying and editing. Each public suspend method runs its body through
 * call, which moves work to the IO dispatcher and turns every non-cancellation failure into
 * AppResult.Error, while parse gives response-decoding failures the same message mapping. Reads go
 * through get, which retries once after 500 ms, and writes go through post, which does not retry.
 * Both end in execute, which rejects non-2xx statuses and parses the body as JSON. authStore holds
 * the session: login fills it, and logout or a detected expired session clears it. cacheStore
 * records loaded thread lists and opened threads.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.api.AppHttpClients
import cn.syvinia.app.model.TatansAuth
import cn.syvinia.app.model.TatansTag
import cn.syvinia.app.model.TatansThread
import cn.syvinia.app.model.TatansThreadDetail
import cn.syvinia.app.model.TatansThreadPage
import cn.syvinia.app.storage.DmqForumAuthStore
import cn.syvinia.app.storage.DmqForumCacheStore
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * The default client uses a 15 s connect timeout and 20 s read and write timeouts, and a caller
 * may pass a different client instead.
 */
class DmqForumRepository(
    private val authStore: DmqForumAuthStore,
    private val cacheStore: DmqForumCacheStore,
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .addInterceptor(AppHttpClients.StandInInterceptor)
        .build(),
) {
    suspend fun ranking(tab: String, page: Int): AppResult<TatansThreadPage> = call {
        // addLoaded runs only after parsing succeeds, so a failed page leaves the cache unchanged.
        parse { TatansForumResponseParser.threadPage(get(DmqForumRequestBuilder.ranking(tab, page))) }.also {
            cacheStore.addLoaded(it.threads)
        }
    }

    suspend fun sections(): AppResult<List<TatansTag>> = call {
        parse { TatansForumResponseParser.tags(get(DmqForumRequestBuilder.sections())) }
    }

    suspend fun sectionThreads(sectionId: String, page: Int): AppResult<TatansThreadPage> = call {
        // The blank check runs before any request, so an empty sectionId costs no network call and
        // still comes back as AppResult.Error.
        if (sectionId.isBlank()) error("无法确定点明圈板块。")
        parse { TatansForumResponseParser.threadPage(get(DmqForumRequestBuilder.sectionThreads(sectionId, page))) }.also {
            cacheStore.addLoaded(it.threads)
        }
    }

    suspend fun myTopics(page: Int): AppResult<TatansThreadPage> = call {
        // requireAuth throws when nothing is stored, so no request is sent for a logged-out user.
        val token = requireAuth().token
        val element = get(DmqForumRequestBuilder.myTopics(page, token))
        // A 401 code or a "login required" description means the stored token is stale, so it is
        // cleared before failing and later calls see no auth.
        if (loginRequired(element)) {
            authStore.clear()
            error("login required")
        }
        parse { TatansForumResponseParser.threadPage(element) }.also { cacheStore.addLoaded(it.threads) }
    }

    suspend fun search(keyword: String, page: Int): AppResult<TatansThreadPage> = call {
        if (keyword.isBlank()) error("搜索关键词不能为空。")
        parse { TatansForumResponseParser.threadPage(get(DmqForumRequestBuilder.search(keyword, page))) }.also {
            cacheStore.addLoaded(it.threads)
        }
    }

    suspend fun threadDetail(thread: TatansThread, page: Int): AppResult<TatansThreadDetail> = call {
        // When logged out, the token is empty and the thread is requested without a session.
        val token = getAuth()?.token.orEmpty()
        val element = get(DmqForumRequestBuilder.thread(thread.tid, page, token))
        // An expired session is dropped and the thread is loaded again without a token.
        val detail = if (token.isNotBlank() && loginRequired(element)) {
            authStore.clear()
            parse { TatansForumResponseParser.threadDetail(get(DmqForumRequestBuilder.thread(thread.tid, page))) }
                .copy(sessionExpired = true)
        } else {
            parse { TatansForumResponseParser.threadDetail(element) }
        }
        // A thread is added to the recent list only after its detail has parsed.
        cacheStore.addRecent(thread)
        detail
    }

    suspend fun login(username: String, password: String): AppResult<TatansAuth> = call {
        if (username.isBlank()) error("请填写账号。")
        if (password.isBlank()) error("请填写密码。")
        // includeSession is false because no token exists yet, and post would otherwise call
        // requireAuth and fail.
        parse {
            TatansForumResponseParser.login(
                post(DmqForumRequestBuilder.login(), mapOf("username" to username.trim(), "password" to password), includeSession = false)
            )
        }.let { auth ->
            val safeAuth = if (auth.username.isBlank()) auth.copy(username = username.trim()) else auth
            // If the server returns a blank username, the trimmed typed name is stored instead.
            // For example, input " amy " is stored as "amy".
            authStore.save(safeAuth)
            safeAuth
        }
    }

    suspend fun logout(): AppResult<Unit> = call {
        try {
            // The server call is made only when a non-blank token exists, and that guarantees
            // requireAuth inside post succeeds.
            getAuth()?.token?.takeIf { it.isNotBlank() }?.let {
                post(DmqForumRequestBuilder.logout(), emptyMap(), includeSession = true)
            }
            Unit
        } finally {
            // Local auth is cleared even if the logout POST throws, while call still reports that
            // failure as an Error.
            authStore.clear()
        }
    }

    suspend fun publish(sectionId: String, title: String, content: String): AppResult<Unit> = call {
        // Auth is checked first, so a logged-out user gets the login message before any field
        // validation.
        requireAuth()
        if (sectionId.isBlank()) error("请选择板块。")
        if (title.isBlank()) error("标题不能为空。")
        if (content.isBlank()) error("内容不能为空。")
        ensureAction(
            post(
                DmqForumRequestBuilder.publish(),
                mapOf(
                    "section_id" to sectionId,
                    "title" to title.trim(),
                    "content" to content.trim(),
                ),
                includeSession = true,
            )
        )
    }

    /**
     * With the default empty replyId, post drops the blank "rid" field, so the reply goes to the
     * thread itself.
     */
    suspend fun reply(tid: String, content: String, replyId: String = ""): AppResult<Unit> = call {
        requireAuth()
        if (tid.isBlank()) error("无法确定帖子编号，暂不能回复。")
        if (content.isBlank()) error("回复内容不能为空。")
        ensureAction(
            post(
                DmqForumRequestBuilder.reply(),
                mapOf(
                    "tid" to tid,
                    "rid" to replyId,
                    "content" to content.trim(),
                ),
                includeSession = true,
            )
        )
    }

    suspend fun edit(tid: String, postId: String, isTopic: Boolean, title: String?, content: String): AppResult<Unit> = call {
        requireAuth()
        if (tid.isBlank() || postId.isBlank()) error("无法确定帖子编号。")
        if (content.isBlank()) error("内容不能为空。")
        if (isTopic && title.isNullOrBlank()) error("标题不能为空。")
        // linkedMapOf keeps insertion order, so the form sends tid, post_id, is_topic and content,
        // then title, then session_id.
        val fields = linkedMapOf(
            "tid" to tid,
            "post_id" to postId,
            "is_topic" to isTopic.toString(),
            "content" to content.trim(),
        )
        if (isTopic) fields["title"] = title.orEmpty().trim()
        ensureAction(post(DmqForumRequestBuilder.edit(), fields, includeSession = true))
    }

    fun getAuth(): TatansAuth? = authStore.getAuth()

    fun recent(): List<TatansThread> = cacheStore.recent()

    private fun requireAuth(): TatansAuth {
        return getAuth() ?: error("请先登录点明圈。")
    }

    private fun loginRequired(element: JsonElement): Boolean {
        // Arrays, primitives and null never count as a login prompt. runCatching turns a
        // non-numeric code or a non-string description into null rather than throwing. For
        // example, {"code":200,"description":"Login Required"} returns true through the
        // case-insensitive match.
        if (!element.isJsonObject) return false
        val obj = element.asJsonObject
        val code = runCatching { obj["code"]?.asInt }.getOrNull()
        val description = runCatching { obj["description"]?.asString }.getOrNull().orEmpty()
        return code == 401 || description.contains("login required", ignoreCase = true)
    }

    private fun ensureAction(element: JsonElement) {
        // Any exception from ensureSuccess propagates to call and becomes the operation's
        // AppResult.Error.
        TatansForumResponseParser.ensureSuccess(element)
    }

    private suspend fun <T> parse(block: suspend () -> T): T {
        return try {
            block()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            error(DmqForumErrorMapper.toChinese(error.message))
        }
    }

    /**
     * Every failure other than cancellation, including validation error() calls, becomes
     * AppResult.Error with a message mapped by DmqForumErrorMapper. The whole block runs on the IO
     * dispatcher because execute() blocks.
     */
    private suspend fun <T> call(block: suspend () -> T): AppResult<T> = try {
        AppResult.Success(withContext(Dispatchers.IO) { block() })
    } catch (error: CancellationException) {
        throw error
    } catch (error: Throwable) {
        AppResult.Error(DmqForumErrorMapper.toChinese(error.message))
    }

    private suspend fun get(url: String, retry: Boolean = true): JsonElement {
        return try {
            execute(
                Request.Builder()
                    .url(url)
                    .get()
                    .header("Accept", "application/json")
                    .header("User-Agent", "SyviniaAndroid/native-list")
                    .build()
            )
        } catch (error: Throwable) {
            // Any failure on the first attempt, including a non-2xx status or bad JSON, is retried
            // once after 500 ms with retry=false, and a second failure propagates.
            if (retry) {
                delay(500)
                get(url, retry = false)
            } else {
                throw error
            }
        }
    }

    private fun post(url: String, fields: Map<String, String>, includeSession: Boolean): JsonElement {
        val body = FormBody.Builder(Charsets.UTF_8).also { builder ->
            fields.filterValues { it.isNotBlank() }.forEach { (key, value) -> builder.add(key, value) }
            if (includeSession) builder.add("session_id", requireAuth().token)
        }.build()
        return execute(
            Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .header("User-Agent", "SyviniaAndroid/native-list")
                .post(body)
                .build()
        )
    }

    private fun execute(request: Request): JsonElement {
        client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) error("网络连接失败，请稍后重试。")
            return runCatching { JsonParser.parseString(text) }.getOrElse { error("点明圈接口返回异常，请稍后重试。") }
        }
    }
}
