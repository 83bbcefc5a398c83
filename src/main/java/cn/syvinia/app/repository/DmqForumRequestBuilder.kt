/*
 * Builds the forum endpoint's request URLs as strings. Each public function names an action and
 * its query pairs, and build puts api_key and action after BASE_URL, then the pairs. Page numbers
 * below 1 are sent as 1, and blank values are left out, so thread or myTopics without a token send
 * no session_id.
 */
package cn.syvinia.app.repository

import java.net.URLEncoder

/**
 * 点明圈请求地址构造器，与天坦社区同走论坛中转，答复格式也相同。
 */
object DmqForumRequestBuilder {
    private const val API_KEY = "YOUR_API_KEY"
    const val BASE_URL = "https://www.forum-relay.example/api/v1/dmq.asp"

    /** 按分类与页数构造排名请求地址，分类为空时使用 newest。 */
    fun ranking(tab: String, page: Int): String = build(
        "ranking",
        "tab" to tab.ifBlank { "newest" },
        "page" to page.coerceAtLeast(1).toString()
    )

    fun sections(): String = build("sections")

    /**
     * A blank sectionId is left out of the URL.
     */
    fun sectionThreads(sectionId: String, page: Int): String = build(
        "section_threads",
        "section_id" to sectionId,
        "page" to page.coerceAtLeast(1).toString()
    )

    fun myTopics(page: Int, token: String): String = build(
        "my_topics",
        "page" to page.coerceAtLeast(1).toString(),
        "session_id" to token
    )

    fun search(keyword: String, page: Int): String = build(
        "search",
        "keyword" to keyword,
        "page" to page.coerceAtLeast(1).toString()
    )

    /** 没有登录令牌时匿名读取。 */
    fun thread(tid: String, page: Int, token: String = ""): String = build(
        "thread",
        "tid" to tid,
        "page" to page.coerceAtLeast(1).toString(),
        "session_id" to token
    )

    fun login(): String = build("login")

    fun logout(): String = build("logout")

    fun publish(): String = build("publish")

    fun reply(): String = build("reply")

    fun edit(): String = build("edit")

    /** api_key 与 action 在前，空白参数跳过；空格编码为 %20。 */
    private fun build(action: String, vararg query: Pair<String, String>): String {
        val builder = StringBuilder(BASE_URL)
        builder.append("?api_key=").append(encode(API_KEY))
        builder.append("&action=").append(encode(action))
        // The blank check runs before encode trims, so a value made only of spaces is dropped
        // rather than sent empty.
        query.filter { it.second.isNotBlank() }.forEach { (name, value) ->
            builder.append('&').append(encode(name)).append('=').append(encode(value))
        }
        return builder.toString()
    }

    /**
     * URLEncoder writes spaces as + and a literal + as %2B, so "a b+c" becomes "a%20b%2Bc".
     */
    private fun encode(value: String): String = URLEncoder.encode(value.trim(), "UTF-8").replace("+", "%20")
}
