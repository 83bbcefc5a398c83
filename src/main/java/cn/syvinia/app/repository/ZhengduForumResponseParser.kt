/*
 * Turns forum JSON responses into model objects, and reads thread category dropdowns from HTML.
 * Each JSON entry point first calls ensureSuccess, which throws on a failing status and unwraps
 * the payload. The parsers then read fields through lenient helpers that try several key names in
 * order and fall back to defaults. Text fields go through clean, which strips HTML with Jsoup.
 * Boards are gathered by recursive descent, and login searches depth-first for the object that
 * carries the token.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ZhengduAuth
import cn.syvinia.app.model.ZhengduBoard
import cn.syvinia.app.model.ZhengduPost
import cn.syvinia.app.model.ZhengduThread
import cn.syvinia.app.model.ZhengduThreadCategory
import cn.syvinia.app.model.ZhengduThreadDetail
import cn.syvinia.app.model.ZhengduThreadPage

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import org.jsoup.Jsoup

object ZhengduForumResponseParser {
    /**
     * Non-object input is returned unchanged. A status that is missing or not numeric counts as
     * success; only a parsed value other than 1 throws. On success, {"status":"1","data":{...}}
     * yields the data object, and an object with none of the three wrapper keys is returned whole.
     */
    fun ensureSuccess(element: JsonElement): JsonElement {
        val obj = element.asObjectOrNull() ?: return element
        val status = obj.stringValue("status")?.toIntOrNull()
        if (status != null && status != 1) {
            throw IllegalStateException(ZhengduForumErrorMapper.toChinese(obj.messageText()))
        }
        // "message" is checked first, so a success reply whose message is a plain string returns
        // that string. threadPage and threadDetail then see a non-object and fall back to an empty
        // JsonObject.
        return obj.firstExisting("message", "data", "result") ?: element
    }

    fun threadPage(element: JsonElement): ZhengduThreadPage {
        val obj = ensureSuccess(element).asObjectOrNull() ?: JsonObject()
        val rows = obj.firstExisting("threadlist", "threads", "list", "data", "items")
        // A rows value that is not an array gives an empty list, and items that parseThread
        // rejects because they have no tid are dropped.
        val threads = rows.arrayItems().mapNotNull { item ->
            item.asObjectOrNull()?.parseThread()
        }
        return ZhengduThreadPage(
            page = obj.intValue("page", "curpage") ?: 1,
            totalPage = obj.intValue("totalpage", "totalPage", "pages") ?: 1,
            threads = threads,
        )
    }

    fun boards(element: JsonElement): List<ZhengduBoard> {
        val root = ensureSuccess(element)
        val rows = root.asObjectOrNull()?.firstExisting("forumlist", "forums", "list", "items")
        // Boards are collected from both the list and the whole root, so the same board can appear
        // twice; distinctBy keeps the first one for each fid.
        val boards = listOfNotNull(rows, root).flatMap { source -> collectBoards(source) }
        return boards.distinctBy { it.fid }
    }

    fun threadDetail(element: JsonElement): ZhengduThreadDetail {
        val root = ensureSuccess(element).asObjectOrNull() ?: JsonObject()
        val thread = root.firstExisting("thread").asObjectOrNull()
        val posts = root.firstExisting("postlist", "posts", "list", "items")
            .arrayItems()
            .mapIndexedNotNull { index, item ->
                item.asObjectOrNull()?.parsePost(index + 1)
            }
        // Subject, tid and fid prefer the nested thread object and fall back to the root; the type
        // ids default to "0" when there is no thread object.
        val subjectHtml = thread?.stringValue("subject") ?: root.stringValue("subject")
        return ZhengduThreadDetail(
            tid = thread?.stringValue("tid") ?: root.stringValue("tid").orEmpty(),
            fid = thread?.stringValue("fid") ?: root.stringValue("fid").orEmpty(),
            subject = subjectHtml.clean(),
            page = root.intValue("page", "curpage") ?: 1,
            totalPage = root.intValue("totalpage", "totalPage", "pages") ?: 1,
            posts = posts,
            typeId1 = thread?.stringValue("typeid1") ?: "0",
            typeId2 = thread?.stringValue("typeid2") ?: "0",
            typeId3 = thread?.stringValue("typeid3") ?: "0",
            typeId4 = thread?.stringValue("typeid4") ?: "0",
        )
    }

    fun login(element: JsonElement): ZhengduAuth {
        // This is called only for its throw. The raw element is searched afterwards, so the token
        // is found whatever wrapper it sits under.
        ensureSuccess(element)
        val root = element.asObjectOrNull() ?: JsonObject()
        // If no object holds auth or token, the root is used and the lookup below throws.
        val authObject = root.findObjectWithAny("auth", "token") ?: root
        val auth = authObject.stringValue("auth", "token")
            ?: throw IllegalStateException("争度网登录失败。")
        val uid = authObject.stringValue("uid").orEmpty().ifBlank {
            root.stringValue("uid").orEmpty()
        }
        val username = authObject.stringValue("username", "email", "user").clean().ifBlank {
            root.stringValue("username", "email", "user").clean()
        }
        return ZhengduAuth(auth = auth, uid = uid, username = username)
    }

    fun threadCategories(html: String): List<ZhengduThreadCategory> {
        val document = Jsoup.parse(html)
        // Only selects whose name starts with typeid are read, and each one becomes a group of
        // categories.
        return document.select("select[name^=typeid]").flatMap { select ->
            val name = select.attr("name").trim().ifBlank { "typeid" }
            val groupTitle = select.attr("aria-label").ifBlank { select.attr("title") }.clean()
                .replace("▼", "").trim().ifBlank { "主题分类" }
            select.select("option").mapNotNull { option ->
                val id = option.attr("value").trim()
                val title = option.text().clean().replace("▼", "").trim()
                // This skips placeholder options: a blank or "0" value, a blank title, a prompt
                // text, or an option that repeats the group heading.
                if (id.isBlank() || id == "0" || title.isBlank() || title.contains("请选择") || title == groupTitle) {
                    null
                } else {
                    ZhengduThreadCategory(
                        id = id,
                        name = title,
                        fieldName = name,
                        groupLabel = groupTitle,
                    )
                }
            }
        }
    }

    private fun JsonObject.parseThread(): ZhengduThread? {
        val nestedThread = firstExisting("thread").asObjectOrNull()
        // A thread needs a tid or id, either at top level or in a nested thread object. Every
        // other field tries top level, then the nested object, then a default.
        val tid = stringValue("tid", "id") ?: nestedThread?.stringValue("tid", "id") ?: return null
        return ZhengduThread(
            tid = tid,
            fid = stringValue("fid").orEmpty().ifBlank { nestedThread?.stringValue("fid").orEmpty() },
            subject = stringValue("subject", "title", "subject_substr").clean()
                .ifBlank { nestedThread?.stringValue("subject", "title", "subject_substr").clean() }
                .ifBlank { "未命名帖子" },
            forumName = stringValue("forumname", "fname", "boardname").clean()
                .ifBlank { nestedThread?.stringValue("forumname", "fname", "boardname").clean() },
            views = stringValue("views", "hits").orEmpty().ifBlank { nestedThread?.stringValue("views", "hits").orEmpty() },
            replies = stringValue("posts", "replies", "posts_fmt").orEmpty()
                .ifBlank { nestedThread?.stringValue("posts", "replies", "posts_fmt").orEmpty() },
            author = stringValue("username", "author").clean()
                .ifBlank { nestedThread?.stringValue("username", "author").clean() },
            time = stringValue("dateline_fmt", "create_date", "date", "time", "lastpost_fmt").orEmpty()
                .ifBlank { nestedThread?.stringValue("dateline_fmt", "create_date", "date", "time", "lastpost_fmt").orEmpty() },
            lastPage = intValue("lastpage") ?: nestedThread?.intValue("lastpage") ?: 1,
        )
    }

    private fun JsonObject.parsePost(fallbackFloor: Int): ZhengduPost {
        val bodyHtml = stringValue("message", "content", "content_html").orEmpty()
        return ZhengduPost(
            pid = stringValue("pid", "id") ?: fallbackFloor.toString(),
            uid = stringValue("uid", "user_id", "author_uid").orEmpty(),
            floor = intValue("floor", "lou") ?: fallbackFloor,
            author = stringValue("username", "author").clean().ifBlank { "未知用户" },
            contentText = (stringValue("content_text") ?: bodyHtml).clean(),
            contentHtml = bodyHtml,
            time = stringValue("dateline_fmt", "create_date", "date", "time").orEmpty(),
        )
    }

    private fun collectBoards(element: JsonElement): List<ZhengduBoard> {
        if (element.isJsonArray) {
            return element.asJsonArray.flatMap { collectBoards(it) }
        }
        val obj = element.asObjectOrNull() ?: return emptyList()
        // Any object with an fid or id and a non-blank name becomes a board. One with a blank name
        // is skipped, but its children are still visited.
        val currentBoard = obj.stringValue("fid", "id")?.let { fid ->
            val name = obj.stringValue("name", "forumname", "fname", "title").clean()
            if (name.isBlank()) null else ZhengduBoard(fid, name)
        }
        val nested = obj.entrySet().flatMap { (_, value) ->
            if (value.isJsonArray || value.isJsonObject) collectBoards(value) else emptyList()
        }
        // The parent comes before its descendants, so nested boards are flattened in depth-first
        // order.
        return listOfNotNull(currentBoard) + nested
    }

    // Depth-first search for the first object that holds a non-null value under any of the given keys.
    private fun JsonElement.findObjectWithAny(vararg names: String): JsonObject? {
        asObjectOrNull()?.let { obj ->
            if (names.any { name -> obj.has(name) && !obj.get(name).isJsonNull }) return obj
            obj.entrySet().forEach { (_, value) ->
                value.findObjectWithAny(*names)?.let { return it }
            }
        }
        if (isJsonArray) {
            asJsonArray.forEach { item ->
                item.findObjectWithAny(*names)?.let { return it }
            }
        }
        return null
    }

    /**
     * Null becomes an empty string, and Jsoup's text() decodes entities and collapses whitespace.
     */
    private fun String?.clean(): String = Jsoup.parse(this.orEmpty()).text().trim()

    private fun JsonElement?.arrayItems(): List<JsonElement> = this?.takeIf { it.isJsonArray }?.asJsonArray?.toList().orEmpty()

    private fun JsonElement?.asObjectOrNull(): JsonObject? = this?.takeIf { it.isJsonObject }?.asJsonObject

    private fun JsonObject.firstExisting(vararg names: String): JsonElement? =
        names.firstNotNullOfOrNull { name -> get(name)?.takeIf { !it.isJsonNull } }

    private fun JsonObject.stringValue(vararg names: String): String? =
        firstExisting(*names)?.takeIf { it.isJsonPrimitive }?.asString

    /**
     * Values such as "1.5" or "" give null, so callers use their defaults.
     */
    private fun JsonObject.intValue(vararg names: String): Int? = stringValue(*names)?.toIntOrNull()

    private fun JsonObject.messageText(): String? =
        firstExisting("message", "error", "servererror")?.let { element ->
            if (element.isJsonPrimitive) element.asString else element.toString()
        }
}
