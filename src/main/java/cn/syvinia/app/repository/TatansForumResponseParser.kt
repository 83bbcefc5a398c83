/*
 * Turns JSON responses from the Tatans forum API into model objects: thread pages, tags, thread
 * detail with its posts, and login credentials. Every public parser first passes the element
 * through ensureSuccess, which rejects bad responses and unwraps a "detail" field when one is
 * present. Fields are read through lookup helpers that try several key names in order and skip
 * JSON nulls, so missing or renamed fields fall back to defaults instead of throwing. Text goes
 * through clean to strip HTML, and timestamps go through formatTime. threadDetail builds the full
 * post list before resolveQuoteMetadata runs, because quoted posts are looked up in that list.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.TatansAuth
import cn.syvinia.app.model.TatansPost
import cn.syvinia.app.model.TatansTag
import cn.syvinia.app.model.TatansThread
import cn.syvinia.app.model.TatansThreadDetail
import cn.syvinia.app.model.TatansThreadPage

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.jsoup.Jsoup

object TatansForumResponseParser {
    /**
     * A non-blank fieldName picks a nested object that holds the page. If the field is absent or
     * is not an object, the unwrapped root is used instead.
     */
    fun threadPage(element: JsonElement, fieldName: String = ""): TatansThreadPage {
        val root = ensureSuccess(element).asObjectOrNull() ?: JsonObject()
        val page = fieldName.takeIf(String::isNotBlank)?.let { root.firstExisting(it).asObjectOrNull() } ?: root
        val records = page.firstExisting("records").arrayItems().mapNotNull { it.asObjectOrNull()?.parseThread() }
        val current = page.intValue("current", "pageNo", "page") ?: 1
        // With no total given, pages defaults to current. The total is then raised to at least
        // current, so current=3 with pages=2 gives totalPage 3.
        val pages = page.intValue("pages", "totalPages", "totalPage") ?: current
        return TatansThreadPage(page = current.coerceAtLeast(1), totalPage = pages.coerceAtLeast(current), threads = records)
    }

    fun tags(element: JsonElement): List<TatansTag> {
        val data = ensureSuccess(element).asObjectOrNull() ?: JsonObject()
        return data.firstExisting("records").arrayItems().mapNotNull { item ->
            val obj = item.asObjectOrNull() ?: return@mapNotNull null
            // Tags whose cleaned name is blank are dropped. A missing id becomes an empty string
            // and a missing topicCount becomes 0.
            val name = obj.stringValue("name").clean()
            if (name.isBlank()) {
                return@mapNotNull null
            }
            TatansTag(
                id = obj.stringValue("id").orEmpty(),
                name = name,
                description = obj.stringValue("description").clean(),
                topicCount = obj.intValue("topicCount") ?: 0,
            )
        }
    }

    fun threadDetail(element: JsonElement): TatansThreadDetail {
        val root = ensureSuccess(element).asObjectOrNull() ?: JsonObject()
        val topic = root.firstExisting("topic").asObjectOrNull() ?: JsonObject()
        val topicUser = root.firstExisting("topicUser").asObjectOrNull() ?: JsonObject()
        val threadId = topic.stringValue("id", "topicId").orEmpty()
        // The author comes from topicUser first, then from the topic's own username, then from a
        // fixed placeholder.
        val firstAuthor = topicUser.stringValue("username").clean()
            .ifBlank { topic.stringValue("username").clean().ifBlank { "楼主" } }
        // The topic becomes floor 1 with pid equal to the thread id, so replies can resolve to it
        // by pid or by floor. When canEdit is absent or unreadable it defaults to true.
        val firstPost = TatansPost(
            pid = threadId,
            floor = 1,
            author = firstAuthor,
            authorId = topic.stringValue("userId", "uid", "authorId")
                .orEmpty()
                .ifBlank { topicUser.stringValue("id", "userId", "uid").orEmpty() },
            canEdit = topic.booleanValue("canEdit", "isOwner") ?: true,
            contentText = topic.stringValue("content").clean(),
            contentHtml = topic.stringValue("content").orEmpty(),
            postedAt = topic.firstExisting("inTime").formatTime(),
        )
        val comments = mutableListOf(firstPost)
        root.firstExisting("comments")
            .arrayItems()
            .forEachIndexed { index, item ->
                val comment = item.asObjectOrNull() ?: return@forEachIndexed
                // Floor 1 belongs to the topic, so a missing floor defaults to list index plus
                // two. For example, index 2 gets floor 4. Stored floors below 2 are raised to 2,
                // and a blank pid uses the same index-based number.
                val floor = comment.intValue("floor") ?: (index + 2)
                comments.add(
                    TatansPost(
                        pid = comment.stringValue("id").orEmpty().ifBlank { (index + 2).toString() },
                        floor = floor.coerceAtLeast(2),
                        author = comment.stringValue("username").clean().ifBlank { "未知用户" },
                        authorId = comment.stringValue("userId", "uid", "authorId").orEmpty(),
                        parentPostId = comment.stringValue("commentId", "parentId", "parentPostId").orEmpty(),
                        parentFloor = comment.intValue("parentFloor", "replyFloor") ?: 0,
                        parentAuthor = comment.stringValue("parentAuthor").clean(),
                        canEdit = comment.booleanValue("canEdit", "isOwner") ?: true,
                        contentText = comment.stringValue("content").clean(),
                        contentHtml = comment.stringValue("content").orEmpty(),
                        postedAt = comment.firstExisting("inTime").formatTime(),
                        parentCommentId = comment.stringValue("commentId").orEmpty(),
                    ),
                )
            }
        val normalizedComments = resolveQuoteMetadata(comments)
        // Page defaults to 1. totalPage falls back to the current page and then to 1, and both are
        // kept at 1 or more.
        return TatansThreadDetail(
            tid = threadId,
            title = topic.stringValue("title", "subject").clean().ifBlank { "帖子详情" },
            forumName = root.tagNames(),
            posts = normalizedComments,
            page = (root.intValue("current", "page") ?: 1).coerceAtLeast(1),
            totalPage = (root.intValue("pages", "totalPages", "totalPage") ?: root.intValue("current", "page") ?: 1).coerceAtLeast(1),
        )
    }

    // Links each reply to the post it quotes, by parent id first and by floor otherwise.
    private fun resolveQuoteMetadata(posts: List<TatansPost>): List<TatansPost> {
        // associateBy keeps the last post for a repeated key, so when two posts share a pid or
        // floor, the later one wins.
        val byPid = posts.associateBy { it.pid }
        val byFloor = posts.associateBy { it.floor }
        return posts.map { post ->
            val displayedReply = parseReplyHeader(post.contentText)
            // The floor parsed from the "reply" header is used only when the post has no positive
            // parentFloor of its own.
            val parentFloor = displayedReply.first.takeIf { post.parentFloor <= 0 } ?: post.parentFloor
            val parentAuthor = post.parentAuthor.ifBlank { displayedReply.second }
            // A blank parent id or "0" is ignored. If the id lookup misses, the floor lookup is
            // used. Floors start at 1, so a parentFloor of 0 finds no post.
            val quotedPost = post.parentPostId.takeIf { it.isNotBlank() && it != "0" }?.let(byPid::get)
                ?: byFloor[parentFloor]
            // When a quoted post is found, its real floor and author replace the stored or parsed
            // values.
            val normalizedParentFloor = quotedPost?.floor ?: parentFloor
            val normalizedParentAuthor = quotedPost?.author ?: parentAuthor
            post.copy(parentFloor = normalizedParentFloor, parentAuthor = normalizedParentAuthor)
        }
    }

    /**
     * Only the first line is read, cut before the first full-width or ASCII colon. For example,
     * "回复 3楼 alice：谢谢" yields the header "回复 3楼 alice", which returns (3, "alice"). Text that does
     * not match returns (0, "").
     */
    private fun parseReplyHeader(content: String): Pair<Int, String> {
        val header = content.lineSequence().firstOrNull().orEmpty().trim()
            .substringBefore("：")
            .substringBefore(":")
            .trim()
        val match = Regex("""^回复\s*(\d+)\s*楼(?:\s+(.+?))?$""", RegexOption.IGNORE_CASE).matchEntire(header)
            ?: return 0 to ""
        return match.groupValues[1].toIntOrNull().orZero() to match.groupValues[2].trim()
    }

    fun login(element: JsonElement): TatansAuth {
        val root = ensureSuccess(element).asObjectOrNull() ?: JsonObject()
        // The user object may arrive under "user" or "member". The token is read from the root
        // first, then from that user object.
        val user = root.firstExisting("user", "member").asObjectOrNull() ?: JsonObject()
        val token = root.stringValue("token").orEmpty().ifBlank { user.stringValue("token").orEmpty() }
        // A blank token throws IllegalStateException through error, so callers never receive a
        // TatansAuth without a token.
        if (token.isBlank()) {
            error("天坦社区登录返回异常，请稍后重试。")
        }
        return TatansAuth(
            token = token,
            userId = user.stringValue("id").orEmpty().ifBlank { root.stringValue("uid", "userId").orEmpty() },
            username = user.stringValue("username").clean().ifBlank { root.stringValue("username").clean() },
        )
    }

    /**
     * Both failures throw IllegalStateException: a root that is not an object, and a code other
     * than 200. The code is read through intValue, so the string "200" also passes. The result is
     * "detail" when present and non-null, otherwise the root object. When detail is not an object,
     * callers fall back to an empty object.
     */
    fun ensureSuccess(element: JsonElement): JsonElement {
        val root = element.asObjectOrNull() ?: error("天坦社区接口返回异常，请稍后重试。")
        if (root.intValue("code") != 200) {
            error(TatansForumErrorMapper.toChinese(root.stringValue("description", "message")))
        }
        return root.firstExisting("detail") ?: root
    }

    private fun JsonObject.parseThread(): TatansThread? {
        val topic = firstExisting("topic").asObjectOrNull()
        // The id comes from the record itself or from its nested topic. If neither has one, the
        // record returns null and mapNotNull drops it. Every other field likewise tries the record
        // first and the topic second.
        val id = stringValue("id", "topicId", "tid") ?: topic?.stringValue("id", "topicId", "tid") ?: return null
        return TatansThread(
            tid = id,
            title = stringValue("title", "subject").clean().ifBlank {
                topic?.stringValue("title", "subject").clean().ifBlank { "未命名帖子" }
            },
            forumName = tagNames().ifBlank { topic?.tagNames().orEmpty() }.ifBlank { stringValue("tagName", "forumName").clean() },
            author = stringValue("username", "topicUsername", "author").clean()
                .ifBlank { topic?.stringValue("username", "topicUsername", "author").clean().ifBlank { "未知用户" } },
            replies = intValue("commentCount", "comments", "replies") ?: topic?.intValue("commentCount", "comments", "replies") ?: 0,
            views = intValue("view", "views") ?: topic?.intValue("view", "views") ?: 0,
            postedAt = (firstExisting("inTime", "lastCommentTime", "modifyTime") ?: topic?.firstExisting("inTime", "lastCommentTime", "modifyTime")).formatTime(),
        )
    }

    /**
     * br tags and closing block tags become newlines before parsing, so wholeText keeps line
     * breaks. Runs of three or more newlines collapse to one blank line, and null yields an empty
     * string.
     */
    private fun String?.clean(): String {
        val html = this.orEmpty()
        val text = Jsoup.parse(html.replace(Regex("<br\\s*/?>", RegexOption.IGNORE_CASE), "\n").replace(Regex("</(?:p|div|li|h[1-6])>", RegexOption.IGNORE_CASE), "\n"))
            .wholeText()
        return text.replace(Regex("\\n{3,}"), "\n\n").trim()
    }

    private fun JsonElement?.formatTime(): String {
        if (this == null || !isJsonPrimitive) {
            return ""
        }
        val raw = asJsonPrimitive.asString.trim()
        // Numeric strings are epoch values, always formatted in GMT+8. For example, 1000 is below
        // 10^11, so it becomes 1,000,000 milliseconds.
        raw.toLongOrNull()?.let { value ->
            // Values below 10^11 are treated as seconds, larger ones as milliseconds.
            val millis = if (value < 100_000_000_000L) value * 1000L else value
            val formatter = SimpleDateFormat("yyyy-M-d HH:mm:ss", Locale.CHINA)
            formatter.timeZone = TimeZone.getTimeZone("GMT+8")
            return formatter.format(Date(millis))
        }
        // Non-numeric strings have T replaced by a space. A trailing three-digit fraction is
        // removed together with any offset or Z after it. An offset with no fraction is left in
        // place.
        return raw.clean().replace('T', ' ').replace(Regex("\\.\\d{3}(?:[+-]\\d{2}:?\\d{2}|Z)?$"), "")
    }

    /**
     * Names are joined with "、" and blank names are skipped. A null receiver or a missing tags
     * array yields an empty string.
     */
    private fun JsonObject?.tagNames(): String =
        this?.firstExisting("tags")
            .arrayItems()
            .mapNotNull { it.asObjectOrNull()?.stringValue("name").clean().takeIf(String::isNotBlank) }
            .joinToString("、")

    private fun JsonElement?.arrayItems(): List<JsonElement> = if (this?.isJsonArray == true) asJsonArray.toList() else emptyList()

    private fun JsonElement?.asObjectOrNull(): JsonObject? = if (this?.isJsonObject == true) asJsonObject else null

    /**
     * Returns the first listed key that is present and not JSON null, so a null under an earlier
     * key lets a later key supply the value.
     */
    private fun JsonObject.firstExisting(vararg names: String): JsonElement? = names.firstNotNullOfOrNull { name ->
        get(name)?.takeUnless(JsonElement::isJsonNull)
    }

    /**
     * Objects and arrays yield null rather than throwing.
     */
    private fun JsonObject.stringValue(vararg names: String): String? = firstExisting(*names)?.takeIf(JsonElement::isJsonPrimitive)?.asString

    /**
     * Values that do not parse as an Int, such as "3.0" or numbers beyond Int range, yield null.
     */
    private fun JsonObject.intValue(vararg names: String): Int? = stringValue(*names)?.toIntOrNull()

    /**
     * Accepts JSON booleans, plus the strings or numbers 1/0, true/false and yes/no in any letter
     * case. Anything else returns null.
     */
    private fun JsonObject.booleanValue(vararg names: String): Boolean? {
        val element = firstExisting(*names)?.takeIf(JsonElement::isJsonPrimitive) ?: return null
        if (element.asJsonPrimitive.isBoolean) return element.asBoolean
        return when (element.asString.trim().lowercase(Locale.ROOT)) {
            "1", "true", "yes" -> true
            "0", "false", "no" -> false
            else -> null
        }
    }

    private fun Int?.orZero(): Int = this ?: 0
}
