/*
 * Wraps the forum's JSON API behind suspend methods that return an AppResult instead of throwing.
 * Each network method runs its body through call, which moves it to the IO dispatcher and turns
 * any failure into a mapped error message. This includes the blank-input checks, which are written
 * as thrown exceptions. Reads go through get, which retries once; writes go through post as form
 * bodies. Both end in execute, which hands a parsed JsonElement to the response parser, while the
 * cache store records loaded and opened threads.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.api.AppHttpClients
import cn.syvinia.app.model.TatansAuth
import cn.syvinia.app.model.TatansTag
import cn.syvinia.app.model.TatansThread
import cn.syvinia.app.model.TatansThreadDetail
import cn.syvinia.app.model.TatansThreadPage
import cn.syvinia.app.storage.TatansForumAuthStore
import cn.syvinia.app.storage.TatansForumCacheStore
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * 天坦社区 API 访问统一入口。
 *
 * 网络请求统一返回 [AppResult]，失败时错误信息映射为中文。
 */
class TatansForumRepository(
    private val authStore: TatansForumAuthStore,
    private val cacheStore: TatansForumCacheStore,
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .addInterceptor(AppHttpClients.StandInInterceptor)
        .build(),
) {
    /**
     * Reads the stored login on every call, so a login or logout takes effect on the next request
     * without rebuilding the repository.
     */
    fun getAuth(): TatansAuth? = authStore.getAuth()

    suspend fun ranking(tab: String, page: Int): AppResult<TatansThreadPage> = call {
        val root = get(TatansForumRequestBuilder.ranking(tab, page))
        // Threads are added to the cache only after the page is fetched and parsed, so a failed
        // request adds nothing.
        TatansForumResponseParser.threadPage(root).also { cacheStore.addLoaded(it.threads) }
    }

    suspend fun tags(): AppResult<List<TatansTag>> = call {
        TatansForumResponseParser.tags(get(TatansForumRequestBuilder.tags()))
    }

    suspend fun tagThreads(tagName: String, page: Int): AppResult<TatansThreadPage> = call {
        if (tagName.isBlank()) throw IllegalStateException("无法确定天坦社区板块。")
        val root = get(TatansForumRequestBuilder.tagThreads(tagName, page))
        // Same as ranking, except the parser is told to find the list under the key "page".
        TatansForumResponseParser.threadPage(root, "page").also { cacheStore.addLoaded(it.threads) }
    }

    suspend fun userThreads(kind: String, page: Int): AppResult<TatansThreadPage> = call {
        val auth = requireAuth()
        // Any kind other than the two recognised ones, including an empty string, falls back to
        // topics. The chosen name is used both in the URL and as the parser key.
        val api = when (kind) {
            "comments" -> "comments"
            "collects" -> "collects"
            else -> "topics"
        }
        // The username comes from the stored login, which login fills with the trimmed phone
        // number when the server returns none.
        val root = get(TatansForumRequestBuilder.userThreads(auth.username, api, page))
        TatansForumResponseParser.threadPage(root, api).also { cacheStore.addLoaded(it.threads) }
    }

    suspend fun threadDetail(thread: TatansThread): AppResult<TatansThreadDetail> = call {
        // The thread is added to recent only after its detail has been fetched and parsed, so a
        // failed open leaves the recent list unchanged.
        TatansForumResponseParser.threadDetail(get(TatansForumRequestBuilder.thread(thread.tid)))
            .also { cacheStore.addRecent(thread) }
    }

    suspend fun login(phone: String, password: String): AppResult<TatansAuth> = call {
        if (phone.isBlank()) throw IllegalStateException("请填写手机号。")
        if (password.isBlank()) throw IllegalStateException("请填写密码。")
        // The phone is trimmed, but the password is hashed as typed, spaces included. An empty
        // token makes applyToken skip the token header, so a stored token is not sent with the
        // login.
        val root = post(
            TatansForumRequestBuilder.login(),
            mapOf(
                "phone" to phone.trim(),
                "password" to TatansForumPasswordHasher.md5Hex(password),
            ),
            token = "",
        )
        val auth = TatansForumResponseParser.login(root).let {
            // For example, if the phone is " 555 " and the server returns a blank username, the
            // saved username becomes "555".
            if (it.username.isBlank()) it.copy(username = phone.trim()) else it
        }
        // Saved only after parsing succeeds, so a rejected login keeps any earlier login.
        authStore.save(auth)
        auth
    }

    suspend fun publish(title: String, content: String, tagName: String): AppResult<Unit> = call {
        val auth = requireAuth()
        if (title.isBlank()) throw IllegalStateException("标题不能为空。")
        if (content.isBlank()) throw IllegalStateException("内容不能为空。")
        if (tagName.isBlank()) throw IllegalStateException("请选择板块。")
        // Content goes through TatansReplySignature.withSignature here and in reply, while the two
        // edit methods send the trimmed text directly.
        val root = post(
            TatansForumRequestBuilder.publish(),
            mapOf(
                "title" to title.trim(),
                "content" to TatansReplySignature.withSignature(content),
                "tag" to tagName.trim(),
            ),
            token = auth.token,
        )
        // The parser judges success from the JSON itself; anything it throws becomes an Error
        // through call.
        TatansForumResponseParser.ensureSuccess(root)
    }

    suspend fun reply(topicId: String, content: String, commentId: String = ""): AppResult<Unit> = call {
        val auth = requireAuth()
        if (topicId.isBlank()) throw IllegalStateException("无法确定帖子编号，暂不能回复。")
        if (content.isBlank()) throw IllegalStateException("回复内容不能为空。")
        // A mutable linked map is used so commentId can be added only when replying to a specific
        // comment.
        val fields = linkedMapOf(
            "topicId" to topicId,
            "content" to TatansReplySignature.withSignature(content),
        )
        if (commentId.isNotBlank()) fields["commentId"] = commentId
        val root = post(TatansForumRequestBuilder.reply(), fields, token = auth.token)
        TatansForumResponseParser.ensureSuccess(root)
    }

    suspend fun editTopic(topicId: String, title: String, content: String): AppResult<Unit> = call {
        val auth = requireAuth()
        if (topicId.isBlank()) throw IllegalStateException("无法确定帖子编号。")
        if (title.isBlank()) throw IllegalStateException("标题不能为空。")
        if (content.isBlank()) throw IllegalStateException("内容不能为空。")
        val root = post(
            TatansForumRequestBuilder.editTopic(),
            mapOf("topicId" to topicId, "title" to title.trim(), "content" to content.trim()),
            token = auth.token,
        )
        TatansForumResponseParser.ensureSuccess(root)
    }

    suspend fun editComment(commentId: String, content: String): AppResult<Unit> = call {
        val auth = requireAuth()
        if (commentId.isBlank()) throw IllegalStateException("无法确定回帖编号。")
        if (content.isBlank()) throw IllegalStateException("内容不能为空。")
        val root = post(
            TatansForumRequestBuilder.editComment(),
            mapOf("commentId" to commentId, "content" to content.trim()),
            token = auth.token,
        )
        TatansForumResponseParser.ensureSuccess(root)
    }

    /**
     * Served from the local cache store with no network request.
     */
    fun recent(): List<TatansThread> = cacheStore.recent()

    fun search(keyword: String): List<TatansThread> = cacheStore.search(keyword)

    fun logout() {
        // Clearing the store is enough to log out, because every request reads the token from it.
        authStore.clear()
    }

    /**
     * Throwing here lets call report a missing login as an ordinary error result.
     */
    private fun requireAuth(): TatansAuth =
        getAuth() ?: throw IllegalStateException("请先登录后操作。")

    /**
     * The block runs on the IO dispatcher, and every exception other than cancellation, including
     * the validation errors thrown inside it, becomes an Error whose message is passed through the
     * Chinese mapper.
     */
    private suspend fun <T> call(block: suspend () -> T): AppResult<T> {
        return try {
            AppResult.Success(withContext(Dispatchers.IO) { block() })
        } catch (cancellation: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of being reported as an
            // error.
            throw cancellation
        } catch (throwable: Throwable) {
            // The message may be null; it is passed to the mapper as is.
            AppResult.Error(TatansForumErrorMapper.toChinese(throwable.message))
        }
    }

    /**
     * Used only for reads. Any failure, such as a timeout, an HTTP error status or an unparsable
     * body, triggers one retry after 500 ms. The retry passes retryOnce = false, so a second
     * failure is rethrown to call.
     */
    private suspend fun get(url: String, retryOnce: Boolean = true): JsonElement {
        return try {
            // The request is rebuilt on each attempt, so the retry picks up the token as it is
            // stored at that moment.
            val request = Request.Builder()
                .url(url)
                .get()
                .applyToken(getAuth()?.token)
                .build()
            execute(request)
        } catch (error: Throwable) {
            if (!retryOnce) throw error
            delay(500)
            get(url, retryOnce = false)
        }
    }

    private fun post(url: String, fields: Map<String, String>, token: String?): JsonElement {
        val form = FormBody.Builder(Charsets.UTF_8).apply {
            // Blank values are dropped, so optional fields are left out rather than sent empty.
            fields.filterValues { it.isNotBlank() }.forEach { (key, value) -> add(key, value) }
        }.build()
        val request = Request.Builder()
            .url(url)
            .header("Accept", "application/json")
            .header("User-Agent", "SyviniaAndroid/native-list")
            .applyToken(token)
            .post(form)
            .build()
        return execute(request)
    }

    private fun execute(request: Request): JsonElement {
        // Blocking call, acceptable because call already runs on the IO dispatcher. The use block
        // closes the response.
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                // Any non-2xx status gives the same generic network message, and the body is
                // discarded.
                throw IllegalStateException("网络连接失败，请稍后重试。")
            }
            // Only JSON syntax is checked here; whether the server reported success is left to the
            // parser.
            return runCatching { JsonParser.parseString(body) }.getOrElse {
                throw IllegalStateException("天坦社区接口返回异常，请稍后重试。")
            }
        }
    }

    private fun Request.Builder.applyToken(token: String?): Request.Builder {
        header("Accept", "application/json")
        header("User-Agent", "SyviniaAndroid/native-list")
        // Null, empty and whitespace-only tokens all send no token header.
        if (!token.isNullOrBlank()) header("token", token)
        return this
    }
}
