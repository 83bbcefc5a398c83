// A plain stand-in for the five forums the app reads (not the real sites or relays): 争度 www.zd.hk,
// 保益 bbs.abm365.cn with its proxy, 爱盲 aimang.net with its relay, 天坦 and 点明圈 through the
// forum relay. Each forum holds boards, threads and floors built from their numbers, plus what is
// posted through it, kept in memory and read back. The first login with a new name registers that
// account; later logins are checked against it. Answers are in the shapes the app's parsers read.
package cn.syvinia.standin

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
        return "tok-$name-${nextId++}".also { sessions[it] = name }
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
