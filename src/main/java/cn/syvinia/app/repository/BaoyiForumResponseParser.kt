/*
 * Turns Gson JSON responses from a forum API into the app's model objects. Each public parser
 * first passes its input through ensureSuccess, which throws on a failed envelope and unwraps
 * "data". It then reads fields through private helpers that try several alternative key names in
 * order and fall back to defaults. Text fields go through Jsoup to strip HTML, while post bodies
 * keep their line breaks. threadDetail merges two responses, the opening post and a page of
 * replies, into numbered floors and fills in each reply's parent author from that same set.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.BaoyiAuth
import cn.syvinia.app.model.BaoyiBoard
import cn.syvinia.app.model.BaoyiMember
import cn.syvinia.app.model.BaoyiPostFloor
import cn.syvinia.app.model.BaoyiThread
import cn.syvinia.app.model.BaoyiThreadDetail
import cn.syvinia.app.model.BaoyiThreadPage

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import org.jsoup.Jsoup

object BaoyiForumResponseParser {
    /**
     * Input that is not an object is returned unchanged. An explicit false "success" is checked
     * first and reports a null code. A non-zero integer "code" also throws; a missing or
     * non-integer code passes. The result is "data" when it is present and not JSON null,
     * otherwise the whole object, so a bare payload and an envelope without data look the same to
     * callers.
     */
    fun ensureSuccess(element: JsonElement): JsonElement {
        val obj = element.asObjectOrNull() ?: return element
        if (obj.booleanValue("success") == false) {
            throw IllegalStateException(BaoyiForumErrorMapper.toChinese(obj.messageText(), null))
        }
        val code = obj.intValue("code")
        if (code != null && code != 0) {
            throw IllegalStateException(BaoyiForumErrorMapper.toChinese(obj.messageText(), code))
        }
        return obj.firstExisting("data") ?: element
    }

    fun login(element: JsonElement): BaoyiAuth {
        val data = ensureSuccess(element)
        // The token is either the whole data value, when it is a primitive, or the first of three
        // keys in an object. A blank or missing token becomes a login error.
        val token = when {
            data.isJsonPrimitive -> data.asString
            data.isJsonObject -> data.asJsonObject.stringValue("token", "auth", "accessToken")
            else -> null
        }?.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("登录失败，请检查用户名和密码")
        // For a primitive data value dataObj is null, so userId ends up empty and username becomes
        // an empty string through htmlToText.
        val dataObj = data.asObjectOrNull()
        return BaoyiAuth(
            token = token,
            userId = dataObj?.stringValue("id", "userId", "uid").orEmpty(),
            username = dataObj?.stringValue("username", "userName", "name").htmlToText()
        )
    }

    fun boards(element: JsonElement): List<BaoyiBoard> {
        val data = ensureSuccess(element).asObjectOrNull() ?: return emptyList()
        // Entries that are not objects, have no id, or have a blank name after HTML stripping are
        // dropped instead of failing the whole list.
        return data.firstExisting("sectionList").arrayItems().mapNotNull { item ->
            val obj = item.asObjectOrNull() ?: return@mapNotNull null
            val id = obj.stringValue("id", "sectionId") ?: return@mapNotNull null
            val name = obj.stringValue("title", "name", "sectionName").htmlToText()
            if (name.isBlank()) null else BaoyiBoard(id, name, obj.stringValue("description", "desc").htmlToText())
        }
    }

    fun threadPage(element: JsonElement): BaoyiThreadPage {
        val data = ensureSuccess(element).asObjectOrNull() ?: JsonObject()
        // Paging fields are read from "postPage" when it is an object, otherwise straight from
        // data.
        val page = data.firstExisting("postPage")?.asObjectOrNull() ?: data
        val threads = page.firstExisting("list", "items", "records").arrayItems()
            .mapNotNull { it.asObjectOrNull()?.parseThread() }
        // Missing paging numbers default to page 1, size 10 and one page, and total falls back to
        // the parsed count; an empty response gives total 0.
        return BaoyiThreadPage(
            page = page.intValue("pageNum", "page", "current") ?: 1,
            pageSize = page.intValue("pageSize", "size") ?: 10,
            totalPage = page.intValue("pages", "totalPage", "totalPages") ?: 1,
            total = page.intValue("total") ?: threads.size,
            threads = threads
        )
    }

    fun threadDetail(postElement: JsonElement, replyElement: JsonElement): BaoyiThreadDetail {
        val post = ensureSuccess(postElement).asObjectOrNull() ?: JsonObject()
        val replies = ensureSuccess(replyElement).asObjectOrNull() ?: JsonObject()
        val postId = post.stringValue("id", "postId").orEmpty()
        val replyFloors = replies.firstExisting("list", "items", "records").arrayItems()
            .mapNotNull { it.asObjectOrNull()?.parseFloor(owner = false) }
        val postFloor = post.parseFloor(owner = true)
        // Keyed by floor id, so with duplicate ids the later floor wins; an opening post without
        // an id is keyed as "owner".
        val byId = (listOfNotNull(postFloor) + replyFloors).associateBy { it.id }
        val floors = (listOfNotNull(postFloor) + replyFloors).map { floor ->
            if (floor.parentPostId.isNotBlank() && floor.parentPostId != "0" && floor.parentFloor > 0) {
                floor.copy(parentAuthor = byId[floor.parentPostId]?.author.orEmpty())
            } else {
                floor
            }
        }
        // totalFloors adds one for the opening post, e.g. a reply total of 25 gives 26.
        val total = replies.intValue("total") ?: replyFloors.size
        return BaoyiThreadDetail(
            postId = postId,
            title = post.stringValue("title", "subject").htmlToText().ifBlank { "帖子详情" },
            sectionId = post.stringValue("sectionId").orEmpty(),
            sectionName = post.stringValue("sectionName").htmlToText(),
            currentPage = replies.intValue("pageNum", "page", "current") ?: 1,
            totalPages = replies.intValue("pages", "totalPage", "totalPages") ?: 1,
            totalFloors = total + 1,
            floors = floors
        )
    }

    /**
     * Every value is read as a string, so numeric JSON fields arrive as their text, e.g. 120
     * becomes "120".
     */
    fun member(element: JsonElement): BaoyiMember {
        val data = ensureSuccess(element).asObjectOrNull() ?: JsonObject()
        return BaoyiMember(
            username = data.stringValue("username", "userName", "name").htmlToText(),
            userId = data.stringValue("id", "userId", "uid").orEmpty(),
            level = data.stringValue("level", "levelName", "role").htmlToText(),
            point = data.stringValue("point", "score", "integral").orEmpty(),
            balance = data.stringValue("balance", "money").orEmpty(),
            diamond = data.stringValue("zuanshi", "diamond").orEmpty(),
            mobile = data.stringValue("mobile", "phone").orEmpty()
        )
    }

    private fun JsonObject.parseThread(): BaoyiThread? {
        // List items may wrap the post in "post" or "thread". Each field is read from the outer
        // object first and falls back to the nested one only when the outer value is blank. An
        // item with no id in either is skipped.
        val nestedPost = firstExisting("post", "thread").asObjectOrNull()
        val id = stringValue("id", "postId", "tid")
            ?: nestedPost?.stringValue("id", "postId", "tid")
            ?: return null
        val title = stringValue("title", "subject").htmlToText()
            .ifBlank { nestedPost?.stringValue("title", "subject").htmlToText() }
            .ifBlank { "未命名帖子" }
        return BaoyiThread(
            id = id,
            title = title,
            sectionId = stringValue("sectionId").orEmpty().ifBlank { nestedPost?.stringValue("sectionId").orEmpty() },
            sectionName = stringValue("sectionName", "forumName", "boardName").htmlToText()
                .ifBlank { nestedPost?.stringValue("sectionName", "forumName", "boardName").htmlToText() },
            viewCount = stringValue("viewCount", "views", "hits").orEmpty()
                .ifBlank { nestedPost?.stringValue("viewCount", "views", "hits").orEmpty() },
            replyCount = stringValue("replyCount", "replies", "posts").orEmpty()
                .ifBlank { nestedPost?.stringValue("replyCount", "replies", "posts").orEmpty() },
            userName = stringValue("userName", "username", "author").htmlToText()
                .ifBlank { nestedPost?.stringValue("userName", "username", "author").htmlToText() },
            createTimeCn = stringValue("createTimeCn", "createTime", "time").htmlToText()
                .ifBlank { nestedPost?.stringValue("createTimeCn", "createTime", "time").htmlToText() }
        )
    }

    private fun JsonObject.parseFloor(owner: Boolean): BaoyiPostFloor? {
        val id = stringValue("id", "postId", "replyId") ?: if (owner) stringValue("id", "postId") else null
        val htmlBody = bodySource()
        val textBody = htmlBody.htmlToReadableText()
        // Replies without an id are dropped, but the opening post is always kept and later gets
        // the id "owner".
        if (id.isNullOrBlank() && !owner) return null
        val audioUrl = BaoyiAudioUrlExtractor.firstFromObject(this)
        return BaoyiPostFloor(
            id = id.orEmpty().ifBlank { if (owner) "owner" else "" },
            floor = if (owner) 1 else intValue("floor", "lou") ?: 1,
            author = stringValue("userName", "username", "author").htmlToText().ifBlank { "未知用户" },
            authorId = stringValue("userId", "uid", "authorId").orEmpty(),
            parentPostId = stringValue("parentId", "parentPostId").orEmpty(),
            parentFloor = intValue("parentFloor", "replyFloor") ?: 0,
            canEdit = booleanValue("canEdit", "isOwner") ?: true,
            contentText = textBody.ifBlank { "暂无内容" },
            rawContent = htmlBody,
            createTimeCn = stringValue("createTimeCn", "createTime", "time").htmlToText(),
            audioUrl = audioUrl,
            isOwner = owner
        )
    }

    private fun JsonObject.bodySource(): String {
        // richBody is used only when it is a primitive other than blank, "0" or "1". Otherwise the
        // plain body keys are tried, and an empty string is the last resort.
        val rich = firstExisting("richBody")
        if (rich?.isJsonPrimitive == true) {
            val value = rich.asString.trim()
            if (value.isNotBlank() && value != "0" && value != "1") return value
        }
        return stringValue("textBody", "body", "content", "message", "text").orEmpty()
    }

    private fun String.htmlToReadableText(): String {
        // br tags and closing p tags become newlines before Jsoup parsing, so paragraph breaks
        // survive as separate lines. Non-breaking spaces become spaces, each line is trimmed and
        // blank lines are removed, e.g. "a<br><br> b" gives "a\nb".
        val withBreaks = this
            .replace(Regex("(?i)<br\\s*/?>"), "\n")
            .replace(Regex("(?i)</p\\s*>"), "\n")
        return Jsoup.parse(withBreaks).wholeText()
            .replace('\u00A0', ' ')
            .lineSequence()
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .joinToString("\n")
            .trim()
    }

    /**
     * Null becomes an empty string. Jsoup's text() decodes entities and collapses whitespace, e.g.
     * "A&amp;B" gives "A&B".
     */
    private fun String?.htmlToText(): String = Jsoup.parse(this.orEmpty()).text().trim()

    private fun JsonElement?.arrayItems(): List<JsonElement> {
        if (this == null || !isJsonArray) return emptyList()
        return asJsonArray.toList()
    }

    private fun JsonElement?.asObjectOrNull(): JsonObject? {
        if (this == null || !isJsonObject) return null
        return asJsonObject
    }

    /**
     * Returns the first key whose value is present and not JSON null. An empty string counts as
     * present, so later keys are not tried.
     */
    private fun JsonObject.firstExisting(vararg names: String): JsonElement? {
        for (name in names) {
            val value = get(name)
            if (value != null && !value.isJsonNull) return value
        }
        return null
    }

    /**
     * Objects and arrays give null; numbers and booleans are returned in string form.
     */
    private fun JsonObject.stringValue(vararg names: String): String? =
        firstExisting(*names)?.takeIf { it.isJsonPrimitive }?.asString

    /**
     * "12" parses to 12, while "12.5" or "abc" give null, so the caller's default applies.
     */
    private fun JsonObject.intValue(vararg names: String): Int? =
        stringValue(*names)?.toIntOrNull()

    private fun JsonObject.booleanValue(vararg names: String): Boolean? {
        val value = firstExisting(*names)?.takeIf { it.isJsonPrimitive } ?: return null
        // Only real JSON booleans are read directly; numbers and strings go through the mapping below
        if (value.asJsonPrimitive.isBoolean) {
            runCatching { return value.asBoolean }
        }
        // Strings and numbers are mapped case-insensitively after trimming, e.g. " Yes " gives
        // true and "2" gives null.
        return when (value.asString.trim().lowercase()) {
            "1", "true", "yes" -> true
            "0", "false", "no" -> false
            else -> null
        }
    }

    /**
     * The first of errMsg, message or error is used; a non-primitive value is passed on as its
     * JSON text.
     */
    private fun JsonObject.messageText(): String? =
        firstExisting("errMsg", "message", "error")?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
}
