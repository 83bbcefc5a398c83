/*
 * Builds the URLs the forum client requests: desktop pages with mobile=no, endpoints under the
 * mobile API path chosen by a module name, and a proxy endpoint chosen by an action parameter.
 * Each method only formats a string and sends nothing. Query values are URL-encoded, in UTF-8 for
 * ids and hashes and in GBK for search text.
 */
package cn.syvinia.app.repository

import java.net.URLEncoder
import java.nio.charset.Charset

object AimangForumRequestBuilder {
    const val BASE_URL = "https://aimang.net/"
    const val REGISTER_URL = "https://aimang.net/member.php?mod=register"
    private const val PROXY_URL = "https://www.app-site.example/api/v1/aimang_proxy.asp"
    private const val API_KEY = "YOUR_API_KEY"
    /**
     * Already holds a query string, so callers append further parameters with & rather than ?.
     */
    private const val MOBILE = "api/mobile/index.php?version=4"

    private val gbk: Charset = Charset.forName("GBK")

    fun ranking(view: String, page: Int): String =
        "${BASE_URL}forum.php?mod=guide&view=${encodeUtf8(view)}&page=$page&mobile=no"

    fun forumIndex(): String =
        "${BASE_URL}${MOBILE}&module=forumindex"

    fun forumDisplay(fid: String, page: Int): String =
        "${BASE_URL}${MOBILE}&module=forumdisplay&fid=${encodeUtf8(fid)}&page=$page"

    fun viewThread(tid: String, page: Int): String =
        "${BASE_URL}${MOBILE}&module=viewthread&tid=${encodeUtf8(tid)}&page=$page"

    // Search parameters are sent GBK-encoded
    fun search(keyword: String, page: Int): String =
        "${BASE_URL}search.php?mod=forum&searchsubmit=yes&srchtxt=${encodeGbk(keyword)}&page=$page&mobile=no"

    fun myThreads(uid: String, page: Int): String =
        "${BASE_URL}home.php?mod=space&uid=${encodeUtf8(uid)}&do=thread&view=me&type=thread&page=$page&mobile=no"

    fun myReplies(uid: String, page: Int): String =
        "${BASE_URL}home.php?mod=space&uid=${encodeUtf8(uid)}&do=thread&view=me&type=reply&page=$page&mobile=no"

    fun authorSearch(username: String, page: Int): String =
        "${BASE_URL}search.php?mod=forum&searchsubmit=yes&srchuname=${encodeGbk(username)}&page=$page&mobile=no"

    fun loginPage(): String =
        "${BASE_URL}member.php?mod=logging&action=login&mobile=no"

    /**
     * Expects a loginhash such as the one AimangForumHtmlParser.loginForm reads from the loginPage
     * HTML.
     */
    fun loginSubmit(loginhash: String): String =
        "${BASE_URL}member.php?mod=logging&action=login&loginsubmit=yes&loginhash=${encodeUtf8(loginhash)}&inajax=1"

    fun profile(): String =
        "${BASE_URL}${MOBILE}&module=profile"

    /**
     * Both auth and fid are UTF-8 encoded; the post content is not part of this URL.
     */
    fun newThread(fid: String, auth: String): String =
        "${BASE_URL}${MOBILE}&module=newthread&auth=${encodeUtf8(auth)}&fid=${encodeUtf8(fid)}&topicsubmit=yes"

    fun sendReply(tid: String, auth: String): String =
        "${BASE_URL}${MOBILE}&module=sendreply&auth=${encodeUtf8(auth)}&tid=${encodeUtf8(tid)}&replysubmit=yes"

    fun proxyLogin(): String = proxy("login")

    fun proxyMyThreads(): String = proxy("my_threads")

    fun proxyMyReplies(): String = proxy("my_replies")

    fun proxyNewThread(): String = proxy("newthread")

    fun proxyReply(): String = proxy("reply")

    fun proxyEdit(): String = proxy("edit")

    /**
     * All proxy URLs share one endpoint and key and differ only in the action value, e.g.
     * proxy("reply") ends with action=reply.
     */
    private fun proxy(action: String): String =
        "$PROXY_URL?api_key=${encodeUtf8(API_KEY)}&action=${encodeUtf8(action)}"

    private fun encodeUtf8(value: String): String =
        URLEncoder.encode(value, Charsets.UTF_8.name())

    /**
     * URLEncoder percent-encodes the GBK bytes, so one Chinese character becomes two %XX pairs.
     */
    private fun encodeGbk(value: String): String =
        URLEncoder.encode(value, gbk.name())
}
