/*
 * Builds request URLs for a forum relay endpoint. Each public function picks an action name and
 * its query pairs and passes them to build, which starts from the base endpoint, adds the API key
 * and the action, and then appends the non-blank parameters in the order given. Every name and
 * value is trimmed and URL-encoded. Pages below 1 are raised to 1, a blank tab becomes newest, and
 * any user-thread kind other than comments or collects becomes topics.
 */
package cn.syvinia.app.repository

import java.net.URLEncoder

/**
 * 塔坛论坛请求地址构造器。
 */
object TatansForumRequestBuilder {
    /**
     * Always sent as the first query parameter.
     */
    private const val API_KEY = "YOUR_API_KEY"
    const val BASE_URL = "https://www.forum-relay.example/api/v1/tatans.asp"
    const val REGISTER_URL = "https://bbs.tatans.cn/login"

    /** 按分类与页数构造排名请求地址，分类为空时使用 newest。 */
    fun ranking(tab: String, page: Int): String = build(
        action = "ranking",
        "tab" to tab.ifBlank { "newest" },
        "page" to page.coerceAtLeast(1).toString()
    )

    /** 标签列表接口不需要额外查询参数，固定使用 action=tags。 */
    fun tags(): String = build(action = "tags")

    /** 按标签名称读取对应帖子。 */
    fun tagThreads(tagName: String, page: Int): String = build(
        action = "tag_threads",
        "tag" to tagName.trim(),
        "page" to page.coerceAtLeast(1).toString()
    )

    /** 读取单个帖子。 */
    fun thread(tid: String): String = build(action = "thread", "tid" to tid.trim())

    /** 读取个人主题、评论或收藏。 */
    fun userThreads(username: String, kind: String, page: Int): String = build(
        action = "user_threads",
        "username" to username.trim(),
        "kind" to normalizeKind(kind),
        "page" to page.coerceAtLeast(1).toString()
    )

    /** 登录入口 action。 */
    fun login(): String = build(action = "login")

    /** 发布主题 action。 */
    fun publish(): String = build(action = "publish")

    /** 回复主题 action。 */
    fun reply(): String = build(action = "reply")

    /** 编辑主题 action。 */
    fun editTopic(): String = build(action = "edit-topic")

    /** 编辑评论 action。 */
    fun editComment(): String = build(action = "edit-comment")

    /** 归一化个人帖子分类，未知分类按 topics 处理。 */
    private fun normalizeKind(kind: String): String = when (kind) {
        "comments" -> "comments"
        "collects" -> "collects"
        else -> "topics"
    }

    /** 按固定顺序拼接地址，跳过值为空白的参数。 */
    private fun build(action: String, vararg query: Pair<String, String>): String {
        val builder = StringBuilder(BASE_URL)
        builder.append("?api_key=").append(encode(API_KEY))
        builder.append("&action=").append(encode(action))
        // A blank value is dropped, and so is a value made only of spaces. For example,
        // ranking("", 0) yields BASE_URL?api_key=…&action=ranking&tab=newest&page=1, while
        // thread("  ") yields only api_key and action.
        query.filter { it.second.isNotBlank() }.forEach { (name, value) ->
            builder.append('&').append(encode(name)).append('=').append(encode(value))
        }
        return builder.toString()
    }

    /** UTF-8 编码，并把空格统一输出为 %20。 */
    private fun encode(value: String): String = URLEncoder.encode(value.trim(), "UTF-8").replace("+", "%20")
}
