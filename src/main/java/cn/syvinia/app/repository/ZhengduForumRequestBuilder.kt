/*
 * Builds GET URLs for a forum's JSON endpoints under BASE_URL, one helper per page type. Each
 * public builder passes its path and page-specific parameters to url, which puts the shared
 * format, appkey and seckey values first, adds auth when given, and encodes every key and value.
 * commonParams exposes the same shared values as an unencoded map for callers that send them
 * another way.
 */
package cn.syvinia.app.repository

import java.net.URLEncoder
import kotlin.text.Charsets

object ZhengduForumRequestBuilder {
    const val BASE_URL = "https://www.zd.hk/"

    private const val FORMAT = "json"
    private const val APP_KEY = "YOUR_APP_KEY"
    private const val SEC_KEY = "YOUR_SEC_KEY"

    /**
     * The orderBy value is passed through as given and is not checked against any list of sort
     * keys.
     */
    fun rankingThreads(orderBy: String, page: Int, auth: String? = null): String {
        return url(
            path = "index-index.htm",
            auth = auth,
            "orderby" to orderBy,
            "page" to page.toString()
        )
    }

    fun forumList(auth: String? = null): String = url("index-forumlist.htm", auth)

    fun forumThreads(fid: String, page: Int, auth: String? = null): String {
        return url(
            path = "forum-index.htm",
            auth = auth,
            "fid" to fid,
            "page" to page.toString()
        )
    }

    fun userThreads(uid: String, page: Int, auth: String? = null): String {
        return url(
            path = "user-thread.htm",
            auth = auth,
            "uid" to uid,
            "page" to page.toString()
        )
    }

    fun userPosts(uid: String, page: Int, auth: String? = null): String {
        return url(
            path = "user-post.htm",
            auth = auth,
            "uid" to uid,
            "page" to page.toString()
        )
    }

    fun search(keyword: String, page: Int, auth: String? = null): String {
        return url(
            path = "search-index.htm",
            auth = auth,
            "keyword" to keyword,
            "page" to page.toString()
        )
    }

    fun thread(tid: String, page: Int, auth: String? = null): String {
        return url(
            path = "thread-index.htm",
            auth = auth,
            "tid" to tid,
            "page" to page.toString()
        )
    }

    fun threadCreateForm(fid: String, auth: String? = null): String {
        return url(
            path = "post-thread.htm",
            auth = auth,
            "fid" to fid
        )
    }

    /**
     * Parameters keep a fixed order: format, appkey, seckey, optional auth, then the caller's
     * pairs in the order given. For example, url("forum-index.htm", null, "fid" to "3") gives
     * BASE_URL + "forum-index.htm?format=json&appkey=…&seckey=…&fid=3". The path itself is not
     * encoded.
     */
    fun url(
        path: String,
        auth: String? = null,
        vararg params: Pair<String, String>
    ): String {
        val queryParams = buildList {
            add("format" to FORMAT)
            add("appkey" to APP_KEY)
            add("seckey" to SEC_KEY)
            // A null, empty or whitespace-only auth is left out rather than sent as an empty
            // value.
            if (!auth.isNullOrBlank()) add("auth" to auth)
            addAll(params)
        }

        return BASE_URL + path + "?" + queryParams.joinToString("&") { (key, value) ->
            "${encode(key)}=${encode(value)}"
        }
    }

    /**
     * The entries match the first part of url's query, but the values are not encoded, and the
     * linked map keeps them in insertion order.
     */
    fun commonParams(auth: String? = null): Map<String, String> {
        return linkedMapOf<String, String>().apply {
            put("format", FORMAT)
            put("appkey", APP_KEY)
            put("seckey", SEC_KEY)
            if (!auth.isNullOrBlank()) put("auth", auth)
        }
    }

    /**
     * URLEncoder uses form encoding, so a space in a search keyword becomes "+" rather than "%20".
     */
    private fun encode(value: String): String {
        return URLEncoder.encode(value, Charsets.UTF_8.name())
    }
}
