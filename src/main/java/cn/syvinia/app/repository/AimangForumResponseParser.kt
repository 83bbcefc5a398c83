/*
 * Turns forum API and proxy JSON or HTML responses into app models: board lists, thread pages,
 * thread details with posts, and auth records. Entry points first unwrap an optional "Variables"
 * object or a proxy envelope, then read fields through firstExisting, which tries several
 * alternative key names in order, so one parser accepts differing response shapes. proxyPayload
 * and the ensure methods throw with messages translated by AimangForumErrorMapper, while the
 * remaining parsers fall back to empty values. No state is kept between calls.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.AimangAuth
import cn.syvinia.app.model.AimangBoard
import cn.syvinia.app.model.AimangPost
import cn.syvinia.app.model.AimangThread
import cn.syvinia.app.model.AimangThreadDetail
import cn.syvinia.app.model.AimangThreadPage

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import org.jsoup.Jsoup

object AimangForumResponseParser {
    /**
     * Uses the forumlist under Variables, or under the root itself, and walks each entry with its
     * nested sublists, then keeps the first board per fid, so a board listed both at the top and
     * inside a sublist appears once.
     */
    fun boards(element: JsonElement): List<AimangBoard> {
        val root = obj(element, "Variables") ?: element.asObjectOrNull() ?: return emptyList()
        val boards = mutableListOf<AimangBoard>()
        root.firstExisting("forumlist").arrayItems().forEach { collectBoard(it.asObjectOrNull(), boards) }
        return boards.distinctBy { it.fid }
    }

    fun threadPage(element: JsonElement, page: Int): AimangThreadPage {
        var root = proxyPayload(element)
        root.firstExisting("Variables").asObjectOrNull()?.let { root = it }
        // The thread array comes from the first of these keys that is present and not JSON null;
        // items that are not objects, or that parseThread rejects, are dropped.
        val threads = root.firstExisting("forum_threadlist", "threadlist", "threads", "data")
            .arrayItems()
            .mapNotNull { it.asObjectOrNull()?.let(::parseThread) }
        val hasNext = root.booleanValue("hasNext") == true
        // Without a page count, hasNext on page 3 gives 4 and otherwise 3, so callers can still
        // tell whether another page exists.
        val totalPage = root.stringValue("totalpage", "totalPage", "pages")?.toIntOrNull()
            ?: if (hasNext) page + 1 else page
        return AimangThreadPage(page, totalPage, threads)
    }

    fun threadDetail(element: JsonElement, page: Int): AimangThreadDetail {
        // The empty JsonObject fallback makes a malformed body yield an empty detail instead of an
        // exception.
        val root = obj(element, "Variables") ?: element.asObjectOrNull() ?: JsonObject()
        val thread = root.firstExisting("thread").asObjectOrNull()
        val posts = root.firstExisting("postlist").arrayItems().mapIndexedNotNull { index, item ->
            item.asObjectOrNull()?.let { parsePost(it, index) }
        }.resolveQuoteMetadata()
        return AimangThreadDetail(
            tid = thread?.stringValue("") ?: "",
            fid = thread?.stringValue("") ?: "",
            title = clean(thread?.stringValue("subject", "title")),
            page = page,
            totalPage = root.stringValue("totalpage", "totalPage", "pages")?.toIntOrNull() ?: page,
            totalFloors = root.stringValue("ppp")?.toIntOrNull()?.let { (page - 1) * it + posts.size } ?: posts.size,
            posts = posts,
        )
    }

    fun profile(element: JsonElement, cookieHeader: String, fallbackFormhash: String): AimangAuth {
        // Only a Variables object is read here; uid and username come from root keys first and
        // then from the member or space object.
        val root = obj(element, "Variables") ?: JsonObject()
        val member = root.firstExisting("member", "space").asObjectOrNull()
        val auth = root.stringValue("auth").orEmpty()
        return AimangAuth(
            auth = auth,
            uid = root.stringValue("member_uid", "uid").orEmpty().ifBlank { member?.stringValue("uid").orEmpty() },
            username = clean(root.stringValue("member_username", "username"))
                .ifBlank { clean(member?.stringValue("username")) },
            cookieHeader = cookieHeader,
            cookiepre = root.stringValue("cookiepre").orEmpty(),
            saltkey = root.stringValue("saltkey").orEmpty(),
            formhash = root.stringValue("formhash").orEmpty().ifBlank { fallbackFormhash },
        )
    }

    fun login(element: JsonElement): AimangAuth {
        val root = proxyPayload(element)
        val auth = AimangAuth(
            sessionId = root.stringValue("session_id", "sessionId", "token").orEmpty(),
            uid = root.stringValue("uid", "member_uid", "userId", "").orEmpty(),
            username = clean(root.stringValue("username", "member_username", "nickname")),
        )
        // check throws IllegalStateException when none of the session keys held a value, so
        // callers never get an auth without a session.
        check(auth.sessionId.isNotBlank()) { "" }
        return auth
    }

    fun ensureProxySuccess(element: JsonElement) {
        // Called only for its side effect: it throws when the element is not an object or the
        // envelope reports success false.
        proxyPayload(element)
    }

    fun isAuthenticated(auth: AimangAuth): Boolean {
        val uid = auth.uid.trim()
        // Any one signal is enough: a non-blank auth, a uid other than blank or "0", or a cookie
        // whose name ends in "_auth" with a value; a uid of "0" alone does not count.
        return auth.auth.isNotBlank() ||
            (uid.isNotBlank() && uid != "0") ||
            auth.cookieHeader
                .split(*charArrayOf())
                .any {
                    val key = it.trim().substringBefore('=')
                    // A piece without '=' gets an empty value from the default and is rejected.
                    key.endsWith("_auth") && it.substringAfter('=', "").isNotBlank()
                }
    }

    fun ensureDiscuzSuccess(body: String, fallbackMessage: String) {
        // A JSON Message whose messageval contains "succeed" returns at once; any other non-blank
        // messageval or messagestr throws, preferring messagestr, then messageval, then
        // fallbackMessage. A body that is not JSON or has no Message falls through to the text
        // check.
        runCatching { JsonParser.parseString(body) }.getOrNull().asObjectOrNull()?.let { json ->
            val message = json.firstExisting("Message").asObjectOrNull()
            val value = message?.stringValue("messageval").orEmpty()
            val detail = message?.stringValue("messagestr").orEmpty()
            if (value.contains("succeed", ignoreCase = true)) return
            if (value.isNotBlank() || detail.isNotBlank()) {
                error(AimangForumErrorMapper.toChinese(detail.ifBlank { value }.ifBlank { fallbackMessage }))
            }
        }
        // Jsoup reduces the body to its visible text so markup does not affect the keyword checks;
        // when neither success nor error keywords match, the method returns without throwing.
        val text = Jsoup.parse(body).text()
        if (
            text.contains("succeed", ignoreCase = true) ||
            text.contains("") ||
            text.contains("") ||
            text.contains("")
        ) return
        if (text.contains("error", ignoreCase = true) || text.contains("") || text.contains("") || text.contains("")) {
            error(AimangForumErrorMapper.toChinese(text.ifBlank { fallbackMessage }))
        }
    }

    private fun collectBoard(obj: JsonObject?, output: MutableList<AimangBoard>) {
        // Depth-first: a parent is added before its children, and an entry lacking fid or name is
        // skipped while its sublist is still visited.
        if (obj == null) return
        val fid = obj.stringValue("") ?: ""
        val name = clean(obj.stringValue("name")).ifBlank { clean(obj.stringValue("forumname")) }
        if (fid.isNotBlank() && name.isNotBlank()) output += AimangBoard(fid, name)
        obj.firstExisting("sublist").arrayItems().forEach { collectBoard(it.asObjectOrNull(), output) }
    }

    private fun parseThread(obj: JsonObject): AimangThread? {
        // A thread without a tid key is rejected; the other missing fields become empty strings.
        val tid = obj.stringValue("", "ptid") ?: return null
        return AimangThread(
            tid = tid,
            fid = obj.stringValue("") ?: "",
            title = clean(obj.stringValue("subject", "title")),
            forumName = clean(obj.stringValue("forumname", "fname")),
            author = clean(obj.stringValue("author", "authorname")),
            postedAt = clean(obj.stringValue("dateline", "lastpost")),
            views = obj.stringValue("views").orEmpty(),
            replies = obj.stringValue("replies", "posts").orEmpty(),
        )
    }

    /**
     * index is the position in this page's postlist: a third item without pid or number gets pid
     * "floor_3" and floor 3. canEdit defaults to true when no flag is present or its value is
     * unrecognised.
     */
    private fun parsePost(obj: JsonObject, index: Int): AimangPost {
        val raw = obj.stringValue("message", "content").orEmpty()
        return AimangPost(
            pid = obj.stringValue("pid").orEmpty().ifBlank { "floor_${index + 1}" },
            floor = obj.stringValue("number", "floor", "position")?.toIntOrNull() ?: (index + 1),
            author = clean(obj.stringValue("author", "username")),
            authorId = obj.stringValue("authorid", "authorId", "uid", "userId").orEmpty(),
            parentPostId = obj.stringValue("replyid", "reply_pid", "parentid", "parentId").orEmpty(),
            parentFloor = obj.stringValue("parentFloor", "replyFloor")?.toIntOrNull() ?: 0,
            parentAuthor = clean(obj.stringValue("parentAuthor")),
            canEdit = obj.booleanValue("canedit", "canEdit", "isOwner") ?: true,
            contentText = AimangForumHtmlParser.readableText(raw).ifBlank { "" },
            contentHtml = raw,
            postedAt = clean(obj.stringValue("dateline", "dbdateline")),
        )
    }

    // Fills in the quoted floor and author, preferring the referenced post when it can be found.
    private fun List<AimangPost>.resolveQuoteMetadata(): List<AimangPost> {
        // associateBy keeps the last post when two share a pid or floor.
        val postsByPid = associateBy { it.pid }
        val postsByFloor = associateBy { it.floor }
        return map { post ->
            val inlineQuote = post.contentText.parseReplyHeader()
            // An explicit parentFloor above 0 wins over the floor read from the quote header.
            val replyFloor = post.parentFloor.takeIf { it > 0 } ?: inlineQuote.first
            val replyAuthor = post.parentAuthor.ifBlank { inlineQuote.second }
            // A parentPostId of "0" counts as none; the pid lookup is tried before the floor
            // lookup, and when neither finds a post the field or header values are kept.
            val replyPost = post.parentPostId.takeIf { it.isNotBlank() && it != "0" }
                ?.let(postsByPid::get)
                ?: postsByFloor[replyFloor]
            post.copy(
                parentFloor = replyPost?.floor ?: replyFloor,
                parentAuthor = replyPost?.author ?: replyAuthor,
            )
        }
    }

    private fun String.parseReplyHeader(): Pair<Int, String> {
        // Only the first line of the text is inspected, cut at the first of the listed characters
        // before the whole-line match.
        var firstLine = lineSequence().firstOrNull().orEmpty().trim()
        val cut = firstLine.indexOfAny(charArrayOf())
        if (cut >= 0) firstLine = firstLine.substring(0, cut).trim()
        val match = Regex("", RegexOption.IGNORE_CASE).matchEntire(firstLine)
            ?: return 0 to ""
        // A non-numeric first group yields floor 0, which the caller treats as no floor.
        return (match.groupValues[1].toIntOrNull() ?: 0) to match.groupValues[2].trim()
    }

    private fun clean(value: String?): String {
        // Entities and tags are reduced to plain text before the regex replacement and trim; null
        // gives an empty string.
        return Jsoup.parse(value.orEmpty()).text().replace(Regex(""), " ").trim()
    }

    private fun obj(element: JsonElement?, name: String): JsonObject? {
        return element.asObjectOrNull()?.firstExisting(name)?.asObjectOrNull()
    }

    private fun JsonElement?.arrayItems(): List<JsonElement> {
        val array = this?.takeIf { it.isJsonArray }?.asJsonArray ?: return emptyList()
        return array.toList()
    }

    private fun JsonElement?.asObjectOrNull(): JsonObject? {
        return this?.takeIf { it.isJsonObject }?.asJsonObject
    }

    private fun JsonObject.firstExisting(vararg names: String): JsonElement? {
        for (name in names) {
            val value = get(name)
            // JSON null counts as absent, so the next key name is tried.
            if (value != null && !value.isJsonNull) return value
        }
        return null
    }

    private fun JsonObject.stringValue(vararg names: String): String? {
        // Only the first present key is examined: if it holds an object or array the result is
        // null and later names are not tried.
        return firstExisting(*names)?.takeIf { it.isJsonPrimitive }?.asString
    }

    private fun JsonObject.booleanValue(vararg names: String): Boolean? {
        val value = firstExisting(*names)?.takeIf { it.isJsonPrimitive } ?: return null
        // Besides JSON booleans, strings and numbers are matched case-insensitively, so 1 or
        // "TRUE" give true and unrecognised text gives null.
        if (value.asJsonPrimitive.isBoolean) return value.asBoolean
        return when (value.asString.trim().lowercase()) {
            "1", "true", "yes" -> true
            "0", "false", "" -> false
            else -> null
        }
    }

    private fun proxyPayload(element: JsonElement): JsonObject {
        // A missing success flag passes; only an explicit false throws, and the returned object is
        // data when present, otherwise the envelope itself.
        val root = element.asObjectOrNull() ?: error("")
        if (root.booleanValue("success") == false) {
            error(AimangForumErrorMapper.toChinese(root.stringValue("message", "error").orEmpty()))
        }
        return root.firstExisting("data").asObjectOrNull() ?: root
    }
}
