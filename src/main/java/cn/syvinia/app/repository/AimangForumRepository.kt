/*
 * Fetches forum data and posts on the user's behalf through one OkHttp client, so callers get
 * every outcome back as an AppResult and no exception except cancellation. Reads go two ways:
 * ranking and search download desktop HTML decoded as GBK for the HTML parser, while boards,
 * thread lists and thread detail fetch JSON for the response parser. Account actions POST form
 * fields with the session id from the auth store, and login writes a new auth into that store.
 * Each public suspend call runs its body through call, which moves the blocking network work onto
 * the IO dispatcher and maps failures to errors.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.api.AppHttpClients
import cn.syvinia.app.model.AimangAuth
import cn.syvinia.app.model.AimangBoard
import cn.syvinia.app.model.AimangThread
import cn.syvinia.app.model.AimangThreadDetail
import cn.syvinia.app.model.AimangThreadPage
import cn.syvinia.app.storage.AimangForumAuthStore
import cn.syvinia.app.storage.AimangForumFootprintStore

import com.google.gson.JsonElement
import com.google.gson.JsonParser

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Both stores are supplied by the caller; the default client sets 15 s connect and 30 s read/write
 * timeouts, follows redirects and adds the shared interceptor to every request.
 */
class AimangForumRepository(
    private val authStore: AimangForumAuthStore,
    private val footprintStore: AimangForumFootprintStore,
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .followRedirects(true)
        .addInterceptor(AppHttpClients.StandInInterceptor)
        .build(),
) {
    /**
     * Reads the store on every call and keeps no copy, so a login or logout is seen by the next
     * request at once.
     */
    fun getAuth(): AimangAuth? = authStore.getAuth()

    /**
     * Ranking comes from the desktop HTML page rather than JSON; the page number is passed through
     * to the parser.
     */
    suspend fun rankingThreads(view: String, page: Int): AppResult<AimangThreadPage> =
        call {
            AimangForumHtmlParser.threadPage(
                html = getDesktop(AimangForumRequestBuilder.ranking(view, page)),
                page = page,
            )
        }

    suspend fun boards(): AppResult<List<AimangBoard>> =
        call { AimangForumResponseParser.boards(getJson(AimangForumRequestBuilder.forumIndex())) }

    suspend fun forumThreads(fid: String, page: Int): AppResult<AimangThreadPage> =
        call {
            AimangForumResponseParser.threadPage(
                element = getJson(AimangForumRequestBuilder.forumDisplay(fid, page)),
                page = page,
            )
        }

    suspend fun search(keyword: String, page: Int): AppResult<AimangThreadPage> =
        call {
            // A blank keyword fails inside call, so no request is sent and the caller gets an
            // Error result.
            if (keyword.isBlank()) error("搜索关键词不能为空。")
            AimangForumHtmlParser.threadPage(
                html = getDesktop(AimangForumRequestBuilder.search(keyword, page)),
                page = page,
            )
        }

    suspend fun myThreads(page: Int): AppResult<AimangThreadPage> =
        call {
            // A missing auth or blank session id stops here before any request is built.
            val auth = requireServerAuth()
            AimangForumResponseParser.threadPage(
                element = postForm(
                    AimangForumRequestBuilder.proxyMyThreads(),
                    mapOf("session_id" to auth.sessionId, "page" to page.toString()),
                ),
                page = page,
            )
        }

    suspend fun myReplies(page: Int): AppResult<AimangThreadPage> =
        call {
            val auth = requireServerAuth()
            AimangForumResponseParser.threadPage(
                element = postForm(
                    AimangForumRequestBuilder.proxyMyReplies(),
                    mapOf("session_id" to auth.sessionId, "page" to page.toString()),
                ),
                page = page,
            )
        }

    /**
     * The thread's cookie header, when present and non-blank, goes with the JSON request.
     */
    suspend fun threadDetail(thread: AimangThread, page: Int): AppResult<AimangThreadDetail> =
        call {
            val detail = AimangForumResponseParser.threadDetail(
                element = getJson(
                    AimangForumRequestBuilder.viewThread(thread.tid, page),
                    cookieHeader = getAuth()?.cookieHeader,
                ),
                page = page,
            )
            // The thread is recorded as visited only after the detail parsed, so a failed load
            // leaves no footprint.
            footprintStore.add(thread)
            // Fields the response left blank fall back to the thread the caller passed, e.g. a
            // blank parsed tid with thread.tid "123" yields "123".
            detail.copy(
                tid = detail.tid.ifBlank { thread.tid },
                fid = detail.fid.ifBlank { thread.fid },
                title = detail.title.ifBlank { thread.title },
            )
        }

    suspend fun login(username: String, password: String): AppResult<AimangAuth> =
        call {
            // Blank input fails before any network call; the password is not trimmed, only the
            // username is.
            if (username.isBlank() || password.isBlank()) error("")
            // If the response carries no username, the trimmed name the user typed is kept
            // instead.
            val auth = AimangForumResponseParser.login(
                postForm(
                    AimangForumRequestBuilder.proxyLogin(),
                    mapOf("username" to username.trim(), "password" to password),
                ),
            ).let { parsed -> if (parsed.username.isBlank()) parsed.copy(username = username.trim()) else parsed }
            // Auth is saved only after parsing succeeded, so a failed login leaves the stored auth
            // as it was.
            authStore.save(auth)
            auth
        }

    suspend fun publish(fid: String, title: String, message: String): AppResult<Unit> =
        call {
            // Session is checked before the title and body, so a logged-out user gets the auth
            // error even when the text is blank too.
            val auth = requireServerAuth()
            val cleanTitle = title.trim()
            val cleanMessage = message.trim()
            if (cleanTitle.isBlank()) error("标题不能为空。")
            if (cleanMessage.isBlank()) error("内容不能为空。")
            AimangForumResponseParser.ensureProxySuccess(
                postForm(
                    AimangForumRequestBuilder.proxyNewThread(),
                    mapOf(
                        "session_id" to auth.sessionId,
                        "" to fid,
                        "subject" to cleanTitle,
                        "message" to cleanMessage,
                    ),
                ),
            )
        }

    suspend fun reply(tid: String, message: String, replyPostId: String = ""): AppResult<Unit> =
        call {
            val auth = requireServerAuth()
            val cleanMessage = message.trim()
            if (cleanMessage.isBlank()) error("回复内容不能为空。")
            // linkedMapOf keeps the fields in this insertion order when the form is built.
            val form = linkedMapOf(
                "session_id" to auth.sessionId,
                "" to tid,
                "message" to cleanMessage,
            )
            // pid is added only for a reply to a specific post; otherwise the reply has no pid
            // field.
            if (replyPostId.isNotBlank()) form["pid"] = replyPostId
            AimangForumResponseParser.ensureProxySuccess(
                postForm(
                    AimangForumRequestBuilder.proxyReply(),
                    form,
                ),
            )
        }

    suspend fun edit(
        fid: String,
        tid: String,
        pid: String,
        subject: String?,
        message: String,
    ): AppResult<Unit> =
        call {
            val auth = requireServerAuth()
            if (fid.isBlank() || tid.isBlank() || pid.isBlank()) error("无法确定帖子编号。")
            // The blank check runs on the untrimmed message, while the form carries the trimmed
            // text.
            if (message.isBlank()) error("内容不能为空。")
            val form = linkedMapOf(
                "session_id" to auth.sessionId,
                "" to fid,
                "" to tid,
                "pid" to pid,
                "message" to message.trim(),
            )
            // Subject is sent only when it is non-blank after trimming; a null or blank subject
            // omits the field.
            subject?.trim()?.takeIf(String::isNotBlank)?.let {
                form["subject"] = it
            }
            AimangForumResponseParser.ensureProxySuccess(
                postForm(
                    AimangForumRequestBuilder.proxyEdit(),
                    form,
                ),
            )
        }

    /**
     * Returns the stored visited threads directly; no network call is made.
     */
    fun footprints(): List<AimangThread> = footprintStore.all()

    fun logout() {
        authStore.clear()
    }

    private fun requireAuth(): AimangAuth =
        getAuth() ?: error("请先登录后查看")

    /**
     * Needs both a stored auth and a non-blank session id; thrown inside call, the failure becomes
     * an Error result.
     */
    private fun requireServerAuth(): AimangAuth {
        val value = getAuth()
        if (value == null || value.sessionId.isBlank()) {
            error("")
        }
        return value
    }

    // Runs the block on the IO dispatcher and wraps any failure other than cancellation into an
    // AppResult.Error.
    private suspend fun <T> call(block: suspend () -> T): AppResult<T> =
        try {
            // Network calls use the blocking execute(), which is why the block runs on the IO
            // dispatcher.
            AppResult.Success(withContext(Dispatchers.IO) { block() })
        } catch (error: CancellationException) {
            // Rethrowing keeps cancellation propagating to the caller's scope instead of turning
            // it into an Error result.
            throw error
        } catch (error: Throwable) {
            // Every other throwable, including the IllegalStateException from error(), goes
            // through the error mapper.
            AppResult.Error(AimangForumErrorMapper.fromThrowable(error))
        }

    private fun getJson(url: String, cookieHeader: String? = null): JsonElement {
        val request = Request.Builder()
            .url(url)
            .header("Accept", "application/json")
            .header("User-Agent", DESKTOP_UA)
            .apply { if (!cookieHeader.isNullOrBlank()) header("Cookie", cookieHeader) }
            .get()
            .build()
        // use closes the response; the body is read before the status check, and a non-2xx status
        // fails regardless of body.
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) error("")
            return parseJson(body)
        }
    }

    /**
     * Sends form fields as UTF-8 and parses the reply as JSON, with a User-Agent different from
     * the desktop one.
     */
    private fun postForm(url: String, fields: Map<String, String>): JsonElement {
        val form = FormBody.Builder(Charsets.UTF_8).apply {
            // Fields with blank values are dropped, e.g. a blank pid is never sent, so only
            // non-blank entries reach the server.
            fields.filterValues(String::isNotBlank).forEach { (key, value) -> add(key, value) }
        }.build()
        val request = Request.Builder()
            .url(url)
            .header("Accept", "application/json")
            .header("User-Agent", "SyviniaAndroid/native-list")
            .post(form)
            .build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) error("")
            return parseJson(body)
        }
    }

    private fun postGbk(
        url: String,
        auth: AimangAuth,
        vararg fields: Pair<String, String>,
    ): String {
        val body = AimangGbkFormEncoder.form(*fields).toByteArray(Charsets.US_ASCII).toRequestBody(FORM_TYPE)
        return executeRaw(desktopRequest(url, auth.cookieHeader).post(body).build()).body
    }

    /**
     * HTML pages are fetched with the desktop headers; no cookie is sent unless one is given.
     */
    private fun getDesktop(url: String, cookieHeader: String = ""): String =
        executeRaw(desktopRequest(url, cookieHeader)).body

    /**
     * Returns a builder already set to GET, with desktop User-Agent, broad Accept and a fixed
     * Referer; the Cookie header is added only when non-blank.
     */
    private fun desktopRequest(url: String, cookieHeader: String = ""): Request.Builder =
        Request.Builder()
            .url(url)
            .header("User-Agent", DESKTOP_UA)
            .header("Accept", "text/html,application/xhtml+xml,application/xml,application/json")
            .header("Referer", "https://aimang.net/")
            .apply { if (cookieHeader.isNotBlank()) header("Cookie", cookieHeader) }
            .get()

    private fun executeRaw(builder: Request.Builder): RawResponse = executeRaw(builder.build())

    /**
     * The body is read as bytes and decoded as GBK whatever charset the response declares; a
     * missing body becomes an empty string.
     */
    private fun executeRaw(request: Request): RawResponse =
        client.newCall(request).execute().use { response ->
            val bytes = response.body?.bytes() ?: ByteArray(0)
            if (!response.isSuccessful) error("")
            RawResponse(
                body = bytes.toString(gbk),
                cookieHeader = cookieHeader(response.headers("Set-Cookie")),
            )
        }

    /**
     * Keeps each cookie's name=value part before the first ';' and drops entries without '=', e.g.
     * "a=1; Path=/" and "b=2" give "a=1; b=2".
     */
    private fun cookieHeader(setCookies: List<String>): String =
        setCookies
            .mapNotNull { raw -> raw.substringBefore(';').takeIf { '=' in it } }
            .joinToString("; ")

    private fun mergeCookies(first: String, second: String): String =
        listOf(first, second)
            .flatMap { it.split(*charArrayOf()) }
            .map(String::trim)
            .filter { '=' in it }
            .associate { it.substringBefore('=') to it.substringAfter('=') }
            .entries
            .joinToString("; ") { "${it.key}=${it.value}" }

    private fun extractCookie(cookieHeader: String, suffix: String): String =
        cookieHeader.split(*charArrayOf())
            .map(String::trim)
            .firstOrNull { it.substringBefore('=').endsWith(suffix) }
            ?.substringAfter('=')
            .orEmpty()

    private fun parseJson(body: String): JsonElement {
        val trimmed = body.trim()
        // An empty body or one starting with "<" (an HTML page) is rejected before Gson sees it.
        if (trimmed.isEmpty() || trimmed.startsWith("<")) error("")
        return try {
            JsonParser.parseString(trimmed)
        } catch (_: RuntimeException) {
            error("")
        }
    }

    /**
     * Pairs the decoded page text with the cookie string built from its Set-Cookie headers.
     */
    private data class RawResponse(val body: String, val cookieHeader: String)

    /**
     * Initialized when the repository is constructed, before any request can use it.
     */
    private val gbk = charset("GBK")

    private companion object {
        /**
         * Desktop browser User-Agent shared by the JSON GET and HTML requests.
         */
        private const val DESKTOP_UA =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 Chrome/124 Safari/537.36"
        val FORM_TYPE = "application/x-www-form-urlencoded".toMediaType()
    }
}
