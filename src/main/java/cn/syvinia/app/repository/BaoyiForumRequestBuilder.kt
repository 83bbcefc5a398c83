/*
 * Builds URL strings for forum requests without sending them. Read operations are URLs under
 * BASE_URL with UTF-8-encoded query parameters. Login, posting and editing go to a separate proxy
 * endpoint that carries an API key and an action name.
 */
package cn.syvinia.app.repository

import java.net.URLEncoder

object BaoyiForumRequestBuilder {
    const val BASE_URL = "http://bbs.abm365.cn/api/"
    const val REGISTER_URL = "http://bbs.abm365.cn/register"
    private const val PROXY_URL = "https://proxy.example/api/v1/baoyi.asp"
    private const val API_KEY = "YOUR_API_KEY"

    fun index(): String = url("index")
    fun sectionThreads(sectionId: String, page: Int): String = url("section/$sectionId", "pageNum" to page.toString())
    /**
     * Any unrecognised type, including "new", falls back to the newest-posts path.
     */
    fun rankingThreads(type: String, page: Int): String {
        val path = when (type) {
            "new-reply" -> "post/new-reply"
            "hot" -> "post/hot"
            "essence" -> "post/essence"
            else -> "post/new"
        }
        return url(path, "pageNum" to page.toString())
    }
    fun postDetail(postId: String): String = url("post/$postId")
    fun replies(postId: String, page: Int): String = url("reply", "postId" to postId, "pageNum" to page.toString())
    fun myThreads(page: Int): String = url("post/my", "pageNum" to page.toString())
    fun myReplies(page: Int): String = url("post/my-reply", "pageNum" to page.toString())
    fun favorites(page: Int): String = url("post/follow-post", "pageNum" to page.toString())
    fun search(keyword: String, page: Int): String = url("post/search", "keyword" to keyword, "pageNum" to page.toString())
    fun member(): String = url("user/")

    fun postLogin(): String = proxy("login")
    fun postThread(): String = proxy("create-post")
    fun postReply(): String = proxy("reply")
    fun editPost(): String = proxy("edit-post")
    fun editReply(): String = proxy("edit-reply")

    /**
     * Each key and value is URL-encoded and joined with "&", and no "?" is added when there are no
     * params. For example, url("reply", "postId" to "12", "pageNum" to "2") gives BASE_URL +
     * "reply?postId=12&pageNum=2". The path itself is not encoded, so ids placed in it go in raw.
     */
    fun url(path: String, vararg params: Pair<String, String>): String {
        val query = params.joinToString("&") { (key, value) ->
            "${encode(key)}=${encode(value)}"
        }
        return BASE_URL + path + if (query.isBlank()) "" else "?$query"
    }

    /**
     * URLEncoder uses form encoding, so a space in a search keyword becomes "+".
     */
    private fun encode(value: String): String {
        return URLEncoder.encode(value, Charsets.UTF_8.name())
    }

    /**
     * The API key and action are encoded the same way as query values.
     */
    private fun proxy(action: String): String {
        return "$PROXY_URL?api_key=${encode(API_KEY)}&action=${encode(action)}"
    }
}
