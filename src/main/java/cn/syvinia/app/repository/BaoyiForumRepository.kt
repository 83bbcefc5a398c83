/*
 * Turns forum actions into HTTP requests and parsed results for the UI. Each public suspend method
 * wraps its work in call, which runs it on Dispatchers.IO and returns AppResult. Inside, URLs come
 * from BaoyiForumRequestBuilder, requests go through get or postForm to execute, and the parsed
 * JSON goes to BaoyiForumResponseParser. Login state lives in authStore: login saves it, logout
 * clears it, and methods that need it read it through requireAuth. The token travels as an
 * Authorization header on reads and as a token form field on writes.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.api.AppHttpClients
import cn.syvinia.app.model.BaoyiAuth
import cn.syvinia.app.model.BaoyiBoard
import cn.syvinia.app.model.BaoyiMember
import cn.syvinia.app.model.BaoyiThread
import cn.syvinia.app.model.BaoyiThreadDetail
import cn.syvinia.app.model.BaoyiThreadPage
import cn.syvinia.app.storage.BaoyiForumAuthStore
import cn.syvinia.app.storage.BaoyiForumFootprintStore
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import kotlin.io.use
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The default client uses a 15 s connect timeout, 30 s read and write timeouts and an interceptor
 * from AppHttpClients; passing a different client replaces all of these.
 */
class BaoyiForumRepository(
    private val authStore: BaoyiForumAuthStore,
    private val footprintStore: BaoyiForumFootprintStore,
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(AppHttpClients.StandInInterceptor)
        .build(),
) {
    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    /**
     * Read from authStore on every access and not cached here, so a save or clear takes effect on
     * the next call.
     */
    val auth: BaoyiAuth?
        get() = authStore.getAuth()

    /**
     * page is passed to the request builder unchanged; ranking, section, personal, favorite and
     * search lists all share the threadPage parser.
     */
    suspend fun rankingThreads(type: String, page: Int): AppResult<BaoyiThreadPage> = call {
        BaoyiForumResponseParser.threadPage(get(BaoyiForumRequestBuilder.rankingThreads(type, page)))
    }

    suspend fun boards(): AppResult<List<BaoyiBoard>> = call {
        BaoyiForumResponseParser.boards(get(BaoyiForumRequestBuilder.index()))
    }

    suspend fun sectionThreads(sectionId: String, page: Int): AppResult<BaoyiThreadPage> = call {
        BaoyiForumResponseParser.threadPage(get(BaoyiForumRequestBuilder.sectionThreads(sectionId, page)))
    }

    suspend fun myThreads(page: Int): AppResult<BaoyiThreadPage> = call {
        // Checked before the request so a missing login fails with the login message without
        // touching the network; get reads the token again for the header.
        requireAuth()
        BaoyiForumResponseParser.threadPage(get(BaoyiForumRequestBuilder.myThreads(page), authRequired = true))
    }

    suspend fun myReplies(page: Int): AppResult<BaoyiThreadPage> = call {
        requireAuth()
        BaoyiForumResponseParser.threadPage(get(BaoyiForumRequestBuilder.myReplies(page), authRequired = true))
    }

    suspend fun favorites(page: Int): AppResult<BaoyiThreadPage> = call {
        requireAuth()
        BaoyiForumResponseParser.threadPage(get(BaoyiForumRequestBuilder.favorites(page), authRequired = true))
    }

    suspend fun search(keyword: String, page: Int): AppResult<BaoyiThreadPage> = call {
        // Only an all-whitespace keyword is rejected; a non-blank keyword is sent untrimmed.
        if (keyword.isBlank()) throw IllegalStateException("搜索关键词不能为空。")
        BaoyiForumResponseParser.threadPage(get(BaoyiForumRequestBuilder.search(keyword, page)))
    }

    /**
     * The detail request uses only the thread id and ignores page, so paging refetches the detail
     * along with each replies page.
     */
    suspend fun threadDetail(thread: BaoyiThread, page: Int): AppResult<BaoyiThreadDetail> = call {
        val detail = get(BaoyiForumRequestBuilder.postDetail(thread.id))
        val replies = get(BaoyiForumRequestBuilder.replies(thread.id, page))
        // The footprint is recorded only after both requests and parsing succeed; any throw before
        // this point leaves footprintStore unchanged.
        BaoyiForumResponseParser.threadDetail(detail, replies).also {
            footprintStore.add(thread)
        }
    }

    suspend fun member(): AppResult<BaoyiMember> = call {
        requireAuth()
        BaoyiForumResponseParser.member(get(BaoyiForumRequestBuilder.member(), authRequired = true))
    }

    /**
     * The blank checks run on the raw input, so a username of only spaces is rejected; the
     * password is sent without trimming.
     */
    suspend fun login(username: String, password: String): AppResult<BaoyiAuth> = call {
        if (username.isBlank()) throw IllegalStateException("账号不能为空。")
        if (password.isBlank()) throw IllegalStateException("密码不能为空。")
        BaoyiForumResponseParser.login(
            postForm(
                BaoyiForumRequestBuilder.postLogin(),
                mapOf(
                    "account" to username.trim(),
                    "password" to password,
                ),
            ),
        ).also {
            // The login result is stored only after the parser returns, so a failed login keeps
            // any earlier auth.
            authStore.save(it)
        }
    }

    /**
     * postForm drops blank values, so an empty sectionId means no sectionId field is sent rather
     * than an empty one.
     */
    suspend fun publish(sectionId: String, title: String, body: String): AppResult<Unit> = call {
        requireAuth()
        if (title.isBlank()) throw IllegalStateException("标题不能为空")
        if (body.isBlank()) throw IllegalStateException("内容不能为空")
        BaoyiForumResponseParser.ensureSuccess(
            postForm(
                BaoyiForumRequestBuilder.postThread(),
                mapOf(
                    "token" to requireAuth().token,
                    "sectionId" to sectionId,
                    "title" to title.trim(),
                    "body" to body.trim(),
                ),
            ),
        )
    }

    /**
     * With the default "" no parentId is put in the map, making this a reply to the post itself.
     */
    suspend fun reply(postId: String, body: String, parentPostId: String = ""): AppResult<Unit> = call {
        val auth = requireAuth()
        val trimmedBody = body.trim()
        if (trimmedBody.isBlank()) throw IllegalStateException("内容不能为空")
        BaoyiForumResponseParser.ensureSuccess(
            postForm(
                BaoyiForumRequestBuilder.postReply(),
                buildMap {
                    put("token", auth.token)
                    put("postId", postId)
                    put("body", trimmedBody)
                    if (parentPostId.isNotBlank()) put("parentId", parentPostId)
                },
            ),
        )
    }

    suspend fun editPost(
        postId: String,
        sectionId: String,
        title: String,
        body: String,
    ): AppResult<Unit> = call {
        val auth = requireAuth()
        // Both ids are checked before title and body, so a missing id is reported even when the
        // text is also empty.
        if (postId.isBlank() || sectionId.isBlank()) throw IllegalStateException("无法确定帖子编号。")
        if (title.isBlank()) throw IllegalStateException("标题不能为空")
        if (body.isBlank()) throw IllegalStateException("内容不能为空")
        BaoyiForumResponseParser.ensureSuccess(
            postForm(
                BaoyiForumRequestBuilder.editPost(),
                mapOf(
                    "token" to auth.token,
                    "postId" to postId,
                    "sectionId" to sectionId,
                    "title" to title.trim(),
                    "body" to body.trim(),
                ),
            ),
        )
    }

    suspend fun editReply(
        postId: String,
        replyId: String,
        parentPostId: String,
        body: String,
    ): AppResult<Unit> = call {
        val auth = requireAuth()
        // The blank check sees the untrimmed body, but a body that passes it still has content
        // after trim.
        if (postId.isBlank() || replyId.isBlank()) throw IllegalStateException("无法确定回帖编号。")
        if (body.isBlank()) throw IllegalStateException("内容不能为空")
        BaoyiForumResponseParser.ensureSuccess(
            postForm(
                BaoyiForumRequestBuilder.editReply(),
                buildMap {
                    put("token", auth.token)
                    put("postId", postId)
                    put("replyId", replyId)
                    put("body", body.trim())
                    if (parentPostId.isNotBlank()) put("parentId", parentPostId)
                },
            ),
        )
    }

    /**
     * Not wrapped in call, so this runs on the caller's thread and anything thrown by the store
     * reaches the caller directly.
     */
    fun footprints(): List<BaoyiThread> = footprintStore.all()

    /**
     * Only the stored auth is cleared; no request is sent to the server.
     */
    fun logout() {
        authStore.clear()
    }

    /**
     * The IllegalStateException becomes an AppResult.Error through call when thrown inside a
     * public method.
     */
    private fun requireAuth(): BaoyiAuth {
        return auth ?: throw IllegalStateException("请先登录后查看")
    }

    /**
     * Every failure inside block other than cancellation, including the validation throws in the
     * public methods, is turned into AppResult.Error here rather than reaching the caller. Only
     * block runs on Dispatchers.IO; the mapping runs on the caller's dispatcher.
     */
    private suspend fun <T> call(block: suspend () -> T): AppResult<T> {
        return try {
            AppResult.Success(withContext(Dispatchers.IO) { block() })
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            AppResult.Error(BaoyiForumErrorMapper.fromThrowable(error))
        }
    }

    /**
     * When authRequired is set, the raw token is sent as the Authorization value with no scheme
     * prefix.
     */
    private fun get(url: String, authRequired: Boolean = false): JsonElement {
        val requestBuilder = Request.Builder()
            .url(url)
            .header("Accept", "application/json")
            .header("User-Agent", "SyviniaAndroid/native-list")
            .get()
        if (authRequired) {
            requestBuilder.header("Authorization", requireAuth().token)
        }
        return execute(requestBuilder.build())
    }

    /**
     * The whole map is serialized by gson into a UTF-8 JSON body; the token header is added the
     * same way as in get.
     */
    private fun postJson(url: String, body: Map<String, Any>, authRequired: Boolean): JsonElement {
        val requestBody = gson.toJson(body).toRequestBody("application/json; charset=utf-8".toMediaType())
        val requestBuilder = Request.Builder()
            .url(url)
            .header("Accept", "application/json")
            .header("User-Agent", "SyviniaAndroid/native-list")
            .post(requestBody)
        if (authRequired) {
            requestBuilder.header("Authorization", requireAuth().token)
        }
        return execute(requestBuilder.build())
    }

    /**
     * No Authorization header is set here; authenticated writes carry the token as a form field
     * instead.
     */
    private fun postForm(url: String, fields: Map<String, String>): JsonElement {
        val body = FormBody.Builder(Charsets.UTF_8)
        // Blank fields are left out of the form.
        fields.filterValues { it.isNotBlank() }.forEach { (key, value) ->
            body.add(key, value)
        }
        return execute(
            Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .header("User-Agent", "SyviniaAndroid/native-list")
                .post(body.build())
                .build(),
        )
    }

    /**
     * A blocking call, which is why every path reaches it only from inside call on Dispatchers.IO.
     */
    private fun execute(request: Request): JsonElement {
        client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            // The body text is read before the status check but discarded on a non-success status,
            // so callers see only this generic message.
            if (!response.isSuccessful) {
                throw IllegalStateException("网络连接失败，请稍后重试")
            }
            // Malformed JSON throws from the parser and, like the status failure, is turned into
            // AppResult.Error by call.
            return JsonParser.parseString(text)
        }
    }
}
