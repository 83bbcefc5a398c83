// A plain stand-in for the five forums the app reads (not the real sites or relays): 争度 www.zd.hk,
// 保益 bbs.abm365.cn with its proxy, 爱盲 aimang.net with its relay, 天坦 and 点明圈 through the
// forum relay. Each forum holds boards, threads and floors built from their numbers, plus what is
// posted through it, kept in memory and read back. The first login with a new name registers that
// account; later logins are checked against it. Answers are in the shapes the app's parsers read.
package cn.syvinia.standin

import java.net.URLDecoder

internal class StandInPost(val id: String, val author: String, var text: String, val time: String, val parent: String = "")

internal class StandInThread(val id: String, val board: String, var title: String, val author: String) {
    val posts = mutableListOf<StandInPost>()
    var type = "0"
}

/** One forum's boards, accounts, sessions and threads. */
internal class StandInForum(val boards: List<String>) {
    private val accounts = mutableMapOf<String, String>()
    private val sessions = mutableMapOf<String, String>()
    val threads = mutableListOf<StandInThread>()
    private var nextId = 100000

    init {
        boards.forEachIndexed { index, board ->
            for (n in 1..12) {
                val thread = StandInThread("${index + 1}${"%02d".format(n)}", "${index + 1}", "${board}话题$n", "用户$n")
                val extra = if (n == 1) "<br>参见 https://www.example.org/guide 音频 https://media.example/talk$n.mp3" else ""
                thread.posts += StandInPost("${thread.id}00", thread.author, "${thread.title}的正文。$extra", time(n))
                for (k in 1..n) thread.posts += StandInPost("${thread.id}${"%02d".format(k)}", "用户${k + 20}", "第${k + 1}楼的回复。", time(n + k))
                threads += thread
            }
        }
    }

    fun time(n: Int) = "2026-01-${"%02d".format(n % 28 + 1)} 10:${"%02d".format(n % 60)}"

    /** A token for the account, registering a new name on its first login; null for a wrong password. */
    fun login(name: String, password: String): String? {
        if (name.isBlank() || password.isBlank() || accounts.getOrPut(name) { password } != password) return null
        return "tok-${nextId++}".also { sessions[it] = name }
    }

    fun user(token: String): String? = sessions[token]

    fun logout(token: String) = sessions.remove(token)

    fun thread(id: String) = threads.firstOrNull { it.id == id }

    fun post(id: String) = threads.flatMap { it.posts }.firstOrNull { it.id == id }

    fun threadOf(postId: String) = threads.firstOrNull { thread -> thread.posts.any { it.id == postId } }

    fun latest() = threads.sortedByDescending { it.id.toInt() }

    fun hot() = threads.sortedByDescending { it.posts.size }

    fun replied() = threads.sortedByDescending { it.posts.last().id.toLong() }

    fun inBoard(board: String) = latest().filter { it.board == board }

    fun byAuthor(name: String) = latest().filter { it.author == name }

    fun repliedBy(name: String) = latest().filter { thread -> thread.posts.drop(1).any { it.author == name } }

    fun search(keyword: String) = latest().filter { keyword.isNotBlank() && it.title.contains(keyword) }

    fun publish(board: String, title: String, text: String, author: String): StandInThread =
        StandInThread("${nextId++}", board, title, author).also {
            it.posts += StandInPost("${it.id}00", author, text, time(nextId))
            threads += it
        }

    fun reply(thread: StandInThread, text: String, author: String, parent: String = ""): StandInPost =
        StandInPost("${nextId++}", author, text, time(nextId), parent).also { thread.posts += it }

    companion object {
        const val PAGE = 10

        fun <T> page(items: List<T>, page: Int): List<T> = items.drop((page.coerceAtLeast(1) - 1) * PAGE).take(PAGE)

        fun pages(items: List<*>): Int = ((items.size + PAGE - 1) / PAGE).coerceAtLeast(1)
    }
}

internal fun StandInServer.forumEndpoints() {
    zhengduEndpoints(StandInForum(listOf("争渡公告", "使用交流", "教程", "反馈", "资源分享", "聊吧", "信息发布", "视障热线")))
    baoyiEndpoints(StandInForum(listOf("综合交流", "技术讨论", "资源共享")))
    aimangEndpoints(StandInForum(listOf("爱盲茶馆", "电脑网络", "手机交流")))
    relayEndpoints("/api/v1/tatans.asp", StandInForum(listOf("闲聊", "求助", "分享")), tatans = true)
    relayEndpoints("/api/v1/dmq.asp", StandInForum(listOf("点明广场", "读屏软件", "生活服务")), tatans = false)
}

private fun html(text: String) = text.replace("\n", "<br>")

/** 争度 www.zd.hk: JSON under "message" with status 1, or status 0 and the error as the message. */
private fun StandInServer.zhengduEndpoints(forum: StandInForum) {
    fun answer(message: Any?) = json(mapOf("status" to 1, "message" to message))
    fun refuse(message: String) = json(mapOf("status" to 0, "message" to message))
    fun threadJson(t: StandInThread) = mapOf(
        "tid" to t.id, "fid" to t.board, "subject" to t.title, "forumname" to forum.boards[t.board.toInt() - 1],
        "views" to "${t.id.toInt() % 50 + t.posts.size}", "posts" to "${t.posts.size - 1}", "username" to t.author,
        "dateline_fmt" to t.posts.first().time, "lastpage" to StandInForum.pages(t.posts),
    )
    fun list(threads: List<StandInThread>, request: StandInRequest): StandInResponse {
        val page = request.param("page").toIntOrNull() ?: 1
        return answer(mapOf("threadlist" to StandInForum.page(threads, page).map(::threadJson), "page" to page, "totalpage" to StandInForum.pages(threads)))
    }
    fun user(request: StandInRequest) = forum.user(request.param("auth"))

    route("/index-index.htm") { list(if (it.param("orderby") == "lastpid") forum.replied() else forum.latest(), it) }
    route("/index-forumlist.htm") {
        answer(mapOf("forumlist" to forum.boards.mapIndexed { i, name -> mapOf("fid" to "${i + 1}", "name" to name) }))
    }
    route("/forum-index.htm") { list(forum.inBoard(it.param("fid")), it) }
    route("/user-thread.htm") { list(forum.byAuthor(it.param("uid")), it) }
    route("/user-post.htm") { list(forum.repliedBy(it.param("uid")), it) }
    route("/search-index.htm") { list(forum.search(it.param("keyword")), it) }
    route("/thread-index.htm") { request ->
        val thread = forum.thread(request.param("tid")) ?: return@route refuse("主题不存在")
        val page = request.param("page").toIntOrNull() ?: 1
        val posts = StandInForum.page(thread.posts, page).mapIndexed { i, post ->
            mapOf(
                "pid" to post.id, "uid" to post.author, "floor" to "${(page - 1) * StandInForum.PAGE + i + 1}",
                "username" to post.author, "message" to html(post.text), "dateline_fmt" to post.time,
            )
        }
        answer(mapOf(
            "thread" to mapOf("tid" to thread.id, "fid" to thread.board, "subject" to thread.title, "typeid1" to thread.type),
            "postlist" to posts, "page" to page, "totalpage" to StandInForum.pages(thread.posts),
        ))
    }
    route("/user-login.htm") { request ->
        val name = request.param("username")
        val token = forum.login(name, request.param("password")) ?: return@route refuse("用户名或密码错误")
        answer(mapOf("auth" to token, "uid" to name, "username" to name))
    }
    route("/post-thread.htm") { request ->
        if (request.method == "GET") {
            return@route StandInResponse(
                200,
                ("<form><select name=\"typeid1\" aria-label=\"主题分类\"><option value=\"0\">请选择主题分类</option>" +
                    "<option value=\"1\">求助</option><option value=\"2\">分享</option></select></form>").toByteArray(),
                "text/html; charset=utf-8",
            )
        }
        val name = user(request) ?: return@route refuse("请先登录")
        val thread = forum.publish(request.param("fid"), request.param("subject"), request.param("message"), name)
        thread.type = request.param("typeid1").ifBlank { "0" }
        answer(mapOf("tid" to thread.id))
    }
    route("/post-post.htm") { request ->
        val name = user(request) ?: return@route refuse("请先登录")
        val thread = forum.thread(request.param("tid")) ?: return@route refuse("主题不存在")
        answer(mapOf("pid" to forum.reply(thread, request.param("message"), name, request.param("pid")).id))
    }
    route("/post-update.htm") { request ->
        val name = user(request) ?: return@route refuse("请先登录")
        val post = forum.post(request.param("pid")) ?: return@route refuse("帖子不存在")
        if (post.author != name) return@route refuse("只能编辑自己的帖子")
        post.text = request.param("message")
        val thread = forum.threadOf(post.id)!!
        if (thread.posts.first() === post && request.param("subject").isNotBlank()) thread.title = request.param("subject")
        answer("编辑成功")
    }
}

/** 保益 bbs.abm365.cn/api (reads, token in Authorization) and its proxy (writes): code 0 and data, or errMsg. */
private fun StandInServer.baoyiEndpoints(forum: StandInForum) {
    fun answer(data: Any?) = json(mapOf("code" to 0, "data" to data))
    fun refuse(message: String) = json(mapOf("code" to 1, "errMsg" to message))
    fun threadJson(t: StandInThread) = mapOf(
        "id" to t.id, "title" to t.title, "sectionId" to t.board, "sectionName" to forum.boards[t.board.toInt() - 1],
        "viewCount" to "${t.posts.size * 3}", "replyCount" to "${t.posts.size - 1}", "userName" to t.author,
        "createTimeCn" to t.posts.first().time,
    )
    fun list(threads: List<StandInThread>, request: StandInRequest): StandInResponse {
        val page = request.param("pageNum").toIntOrNull() ?: 1
        return answer(mapOf(
            "list" to StandInForum.page(threads, page).map(::threadJson), "pageNum" to page, "pageSize" to StandInForum.PAGE,
            "pages" to StandInForum.pages(threads), "total" to threads.size,
        ))
    }
    fun member(request: StandInRequest) = forum.user(request.headers["authorization"].orEmpty())
    fun detail(thread: StandInThread) = route("/api/post/${thread.id}") {
        val first = thread.posts.first()
        answer(threadJson(thread) + mapOf("userId" to first.author, "body" to html(first.text)))
    }
    forum.threads.forEach(::detail)
    route("/api/index") {
        answer(mapOf("sectionList" to forum.boards.mapIndexed { i, name -> mapOf("id" to "${i + 1}", "title" to name, "description" to "${name}版") }))
    }
    forum.boards.indices.forEach { i -> route("/api/section/${i + 1}") { list(forum.inBoard("${i + 1}"), it) } }
    route("/api/post/new") { list(forum.latest(), it) }
    route("/api/post/new-reply") { list(forum.replied(), it) }
    route("/api/post/hot") { list(forum.hot(), it) }
    route("/api/post/essence") { list(forum.hot().filter { it.posts.size > 10 }, it) }
    route("/api/post/search") { list(forum.search(it.param("keyword")), it) }
    route("/api/post/my") { member(it)?.let { name -> list(forum.byAuthor(name), it) } ?: refuse("请先登录") }
    route("/api/post/my-reply") { member(it)?.let { name -> list(forum.repliedBy(name), it) } ?: refuse("请先登录") }
    // Nothing in the app follows a post, so no one follows any.
    route("/api/post/follow-post") { member(it)?.let { _ -> list(emptyList(), it) } ?: refuse("请先登录") }
    route("/api/user/") { request ->
        val name = member(request) ?: return@route refuse("请先登录")
        answer(mapOf("username" to name, "id" to name, "level" to "会员", "point" to "${forum.byAuthor(name).size * 5}", "mobile" to ""))
    }
    route("/api/reply") { request ->
        val thread = forum.thread(request.param("postId")) ?: return@route refuse("帖子编号无效")
        val page = request.param("pageNum").toIntOrNull() ?: 1
        val replies = thread.posts.drop(1)
        answer(mapOf(
            "list" to StandInForum.page(replies, page).map { post ->
                mapOf(
                    "id" to post.id, "floor" to "${thread.posts.indexOf(post) + 1}", "userName" to post.author, "userId" to post.author,
                    "parentId" to post.parent, "parentFloor" to "${thread.posts.indexOfFirst { it.id == post.parent } + 1}",
                    "body" to html(post.text), "createTimeCn" to post.time,
                )
            },
            "pageNum" to page, "pages" to StandInForum.pages(replies), "total" to replies.size,
        ))
    }
    route("/api/v1/baoyi.asp") { request ->
        if (request.param("action") == "login") {
            val name = request.param("account")
            val token = forum.login(name, request.param("password")) ?: return@route refuse("账号或密码错误")
            return@route answer(mapOf("token" to token, "id" to name, "username" to name))
        }
        val name = forum.user(request.param("token")) ?: return@route json(mapOf("code" to -100, "errMsg" to "请先登录"))
        val thread = forum.thread(request.param("postId"))
        when (request.param("action")) {
            "create-post" -> answer(forum.publish(request.param("sectionId"), request.param("title"), request.param("body"), name).id.also { id ->
                detail(forum.thread(id)!!)
            })
            "reply" -> thread?.let { answer(forum.reply(it, request.param("body"), name, request.param("parentId")).id) } ?: refuse("帖子编号无效")
            "edit-post", "edit-reply" -> {
                val post = (if (request.param("action") == "edit-post") thread?.posts?.first() else forum.post(request.param("replyId")))
                    ?: return@route refuse("帖子编号无效")
                if (post.author != name) return@route refuse("只能编辑自己的帖子")
                post.text = request.param("body")
                if (request.param("title").isNotBlank()) thread!!.title = request.param("title")
                answer(true)
            }
            else -> refuse("未知操作")
        }
    }
}

/**
 * 爱盲 aimang.net: the guide and search pages as GBK HTML, boards and threads from the mobile API
 * (Discuz Variables), and the relay's login, my threads and writes (success and data). The relay
 * wants each write's fid or tid under its name.
 */
private fun StandInServer.aimangEndpoints(forum: StandInForum) {
    fun page(threads: List<StandInThread>, page: Int): StandInResponse {
        val links = StandInForum.page(threads, page).joinToString("") {
            """<li><a href="forum.php?mod=viewthread&amp;tid=${it.id}">${it.title}</a> <a href="forum.php?mod=forumdisplay&amp;fid=${it.board}">${forum.boards[it.board.toInt() - 1]}</a></li>"""
        }
        val pager = (1..StandInForum.pages(threads)).joinToString(" ") { """<a href="forum.php?page=$it&amp;mod=guide">$it</a>""" }
        return StandInResponse(200, "<html><body><ul>$links</ul><div class=\"pg\">$pager</div></body></html>".toByteArray(charset("GBK")), "text/html")
    }
    fun threadJson(t: StandInThread) = mapOf(
        "tid" to t.id, "fid" to t.board, "subject" to t.title, "author" to t.author, "dateline" to t.posts.first().time,
        "views" to "${t.posts.size * 2}", "replies" to "${t.posts.size - 1}",
    )
    fun ok(data: Any?) = json(mapOf("success" to true, "data" to data))
    route("/forum.php") { request ->
        val threads = when (request.param("view")) { "hot" -> forum.hot(); "newthread" -> forum.latest(); else -> forum.replied() }
        page(threads, request.param("page").toIntOrNull() ?: 1)
    }
    route("/search.php") { request ->
        val keyword = request.rawQuery.split('&').firstOrNull { it.startsWith("srchtxt=") }
            ?.let { URLDecoder.decode(it.substringAfter('='), "GBK") }.orEmpty()
        page(forum.search(keyword), request.param("page").toIntOrNull() ?: 1)
    }
    route("/api/mobile/index.php") { request ->
        val page = request.param("page").toIntOrNull() ?: 1
        val variables = when (request.param("module")) {
            "forumindex" -> mapOf("forumlist" to forum.boards.mapIndexed { i, name -> mapOf("fid" to "${i + 1}", "name" to name) })
            "forumdisplay" -> forum.inBoard(request.param("fid")).let { threads ->
                mapOf("forum_threadlist" to StandInForum.page(threads, page).map(::threadJson), "totalpage" to "${StandInForum.pages(threads)}")
            }
            else -> {
                val thread = forum.thread(request.param("tid")) ?: return@route json(mapOf("Message" to mapOf("messageval" to "thread_nonexistence")))
                mapOf(
                    "thread" to threadJson(thread),
                    "postlist" to StandInForum.page(thread.posts, page).map { post ->
                        mapOf(
                            "pid" to post.id, "number" to "${thread.posts.indexOf(post) + 1}", "author" to post.author, "authorid" to post.author,
                            "message" to html(post.text), "dateline" to post.time, "replyid" to post.parent,
                        )
                    },
                    "totalpage" to "${StandInForum.pages(thread.posts)}",
                )
            }
        }
        json(mapOf("Variables" to variables))
    }
    route("/api/v1/aimang_proxy.asp") { request ->
        if (request.param("action") == "login") {
            val name = request.param("username")
            val session = forum.login(name, request.param("password")) ?: return@route fail("password incorrect")
            return@route ok(mapOf("session_id" to session, "uid" to name, "username" to name))
        }
        val name = forum.user(request.param("session_id")) ?: return@route fail("login required")
        val page = request.param("page").toIntOrNull() ?: 1
        when (request.param("action")) {
            "my_threads" -> ok(mapOf("threadlist" to StandInForum.page(forum.byAuthor(name), page).map(::threadJson)))
            "my_replies" -> ok(mapOf("threadlist" to StandInForum.page(forum.repliedBy(name), page).map(::threadJson)))
            "newthread" -> if (request.param("fid").isBlank()) fail("缺少版块编号") else
                ok(mapOf("tid" to forum.publish(request.param("fid"), request.param("subject"), request.param("message"), name).id))
            "reply" -> forum.thread(request.param("tid"))?.let { ok(mapOf("pid" to forum.reply(it, request.param("message"), name, request.param("pid")).id)) }
                ?: fail("缺少帖子编号")
            "edit" -> forum.post(request.param("pid"))?.takeIf { request.param("tid").isNotBlank() && it.author == name }
                ?.let { it.text = request.param("message"); ok(true) } ?: fail("缺少帖子编号")
            else -> fail("未知操作")
        }
    }
}

/**
 * The forum relay for 天坦 (tatans.asp: tags by name, the token in the header token, phone login
 * with an MD5 password) and 点明圈 (dmq.asp: sections by id, the session in session_id): code 200
 * and the result under detail, or another code and a description.
 */
private fun StandInServer.relayEndpoints(path: String, forum: StandInForum, tatans: Boolean) {
    fun answer(detail: Any?) = json(mapOf("code" to 200, "detail" to detail))
    fun refuse(message: String, code: Int = 201) = json(mapOf("code" to code, "description" to message))
    fun threadJson(t: StandInThread) = mapOf(
        "id" to t.id, "title" to t.title, "tags" to listOf(mapOf("name" to forum.boards[t.board.toInt() - 1])), "username" to t.author,
        "commentCount" to t.posts.size - 1, "view" to t.posts.size * 4, "inTime" to t.posts.first().time,
    )
    fun records(threads: List<StandInThread>, page: Int) =
        mapOf("records" to StandInForum.page(threads, page).map(::threadJson), "current" to page, "pages" to StandInForum.pages(threads))
    fun board(request: StandInRequest) =
        if (tatans) "${forum.boards.indexOf(request.param("tag")) + 1}" else request.param("section_id")
    route(path) { request ->
        val page = request.param("page").toIntOrNull() ?: 1
        val session = if (tatans) request.headers["token"].orEmpty() else request.param("session_id")
        val name = forum.user(session)
        when (request.param("action")) {
            "ranking" -> answer(records(if (request.param("tab") == "hot") forum.hot() else forum.latest(), page))
            "tags", "sections" -> answer(mapOf("records" to forum.boards.mapIndexed { i, b ->
                mapOf("id" to "${i + 1}", "name" to b, "description" to "${b}版", "topicCount" to forum.inBoard("${i + 1}").size)
            }))
            "tag_threads" -> answer(mapOf("page" to records(forum.inBoard(board(request)), page)))
            "section_threads" -> answer(records(forum.inBoard(board(request)), page))
            "search" -> answer(records(forum.search(request.param("keyword")), page))
            "login" -> {
                val account = request.param(if (tatans) "phone" else "username")
                val token = forum.login(account, request.param("password")) ?: return@route refuse("账号或密码错误")
                answer(mapOf("token" to token, "user" to mapOf("id" to account, "username" to account)))
            }
            "thread" -> {
                if (session.isNotBlank() && name == null) return@route refuse("login required", 401)
                val thread = forum.thread(request.param("tid")) ?: return@route refuse("帖子不存在")
                val first = thread.posts.first()
                val comments = thread.posts.drop(1)
                val shown = if (tatans) comments else StandInForum.page(comments, page)
                answer(mapOf(
                    "topic" to threadJson(thread) + mapOf("content" to html(first.text), "userId" to first.author),
                    "topicUser" to mapOf("id" to first.author, "username" to first.author),
                    "comments" to shown.map { post ->
                        mapOf(
                            "id" to post.id, "floor" to thread.posts.indexOf(post) + 1, "username" to post.author, "userId" to post.author,
                            "content" to html(post.text), "inTime" to post.time, "commentId" to post.parent,
                        )
                    },
                    "current" to page, "pages" to if (tatans) 1 else StandInForum.pages(comments),
                ))
            }
            else -> {
                val user = name ?: return@route refuse(if (tatans) "token invalid" else "login required", 401)
                val thread = forum.thread(request.param(if (tatans) "topicId" else "tid"))
                when (request.param("action")) {
                    "user_threads" -> {
                        // Nothing in the app collects a thread, so no one has any collected.
                        val kind = request.param("kind")
                        val threads = when (kind) { "comments" -> forum.repliedBy(user); "collects" -> emptyList(); else -> forum.byAuthor(user) }
                        answer(mapOf(kind to records(threads, page)))
                    }
                    "my_topics" -> answer(records(forum.byAuthor(user), page))
                    "publish" -> {
                        val board = if (tatans) "${forum.boards.indexOf(request.param("tag")) + 1}" else request.param("section_id")
                        if (board == "0" || board.isBlank()) return@route refuse("板块不存在")
                        answer(mapOf("id" to forum.publish(board, request.param("title"), request.param("content"), user).id))
                    }
                    "reply" -> thread?.let {
                        answer(mapOf("id" to forum.reply(it, request.param("content"), user, request.param(if (tatans) "commentId" else "rid")).id))
                    } ?: refuse("帖子不存在")
                    "edit-topic", "edit-comment", "edit" -> {
                        val topic = request.param("action") == "edit-topic" || request.param("is_topic") == "true"
                        val post = if (topic) thread?.posts?.first() else forum.post(request.param(if (tatans) "commentId" else "post_id"))
                        if (post == null || post.author != user) return@route refuse("只能编辑自己的帖子")
                        post.text = request.param("content")
                        if (topic) thread!!.title = request.param("title")
                        answer(true)
                    }
                    "logout" -> answer(forum.logout(session) != null)
                    else -> refuse("未知操作")
                }
            }
        }
    }
}
