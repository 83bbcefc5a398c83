package cn.syvinia.app.ui

import android.content.Intent
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.ForumReadingMemory
import cn.syvinia.app.model.ZhengduPost
import cn.syvinia.app.model.ZhengduThread
import cn.syvinia.app.model.ZhengduThreadDetail
import cn.syvinia.app.model.ZhengduThreadPage
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.TextLinkExtractor
import kotlinx.coroutines.launch

/** 盲网: the five forums, each with its lists, boards, search, own posts, threads and account. */
internal fun NativeListActivity.showForumHome() {
    showRows(
        "盲网",
        listOf(
            AccessibleRow("zhengdu", "争度论坛"),
            AccessibleRow("baoyi", "保益论坛"),
            AccessibleRow("aimang", "爱盲论坛"),
            AccessibleRow("tatans", "天坦社区"),
            AccessibleRow("dmq", "点明圈"),
        ),
        onOpen = { row, _ ->
            when (row.id) {
                "zhengdu" -> navigate { showZhengduHome() }
                "baoyi" -> navigate { showBaoyiHome() }
                "aimang" -> navigate { showAimangHome() }
                "tatans" -> navigate { showTatansHome() }
                "dmq" -> navigate { showDmqHome() }
            }
        },
    )
}

// ---- helpers the five forums share

/** The buttons below a paged list or thread: previous and next page, then the page's own actions. */
internal fun NativeListActivity.pageFooter(page: Int, hasNext: Boolean, open: (Int) -> Unit, vararg actions: Button): View =
    LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        if (page > 1) addView(actionButton("上一页") { replacePage { open(page - 1) } })
        if (hasNext) addView(actionButton("下一页") { replacePage { open(page + 1) } })
        actions.forEach(::addView)
    }

/** A page's title with its page number. */
internal fun pageTitle(title: String, page: Int, totalPage: Int) = "$title，第${page}/${totalPage.coerceAtLeast(page)}页"

/** A summary of a thread's facts, the blank ones left out. */
internal fun facts(vararg parts: String) = parts.filter { it.isNotBlank() }.joinToString("，")

/** Rows of a list, or one read-only row saying it is empty. */
internal fun rowsOrEmpty(rows: List<AccessibleRow>, empty: String = "暂无帖子") =
    rows.ifEmpty { listOf(AccessibleRow("empty", empty, readOnly = true)) }

/** The account page: drawn again in place (after login or logout), it keeps the message shown. */
internal fun NativeListActivity.showAccountRows(title: String, rows: List<AccessibleRow>, onOpen: (AccessibleRow) -> Unit) =
    keepingStatus(titleView.text == title) { showRows(title, rows, onOpen = { row, _ -> onOpen(row) }) }

internal fun NativeListActivity.forumField(hint: String, text: String = "", password: Boolean = false, lines: Int = 1) =
    EditText(this).apply {
        this.hint = hint
        contentDescription = hint
        setText(text)
        if (password) inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        if (lines > 1) minLines = lines
    }

/**
 * A dialog of fields whose submit button is off while [submit] runs and comes back if the dialog
 * stays open (a failure leaves the typed text for another try).
 */
internal fun NativeListActivity.forumDialog(
    title: String,
    views: List<View>,
    submitLabel: String,
    submit: suspend (AlertDialog, Button) -> Unit,
): AlertDialog {
    val layout = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        views.forEach(::addView)
    }
    val dialog = AlertDialog.Builder(this).setTitle(title).setView(layout)
        .setPositiveButton(submitLabel, null).setNegativeButton("取消", null).create()
    dialog.show()
    val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
    button.setOnClickListener {
        button.isEnabled = false
        lifecycleScope.launch {
            submit(dialog, button)
            if (dialog.isShowing) button.isEnabled = true
        }
    }
    return dialog
}

/** The login dialog of a forum: account and password, then [login]. */
internal fun NativeListActivity.forumLoginDialog(
    title: String,
    accountHint: String,
    login: suspend (EditText, EditText, AlertDialog) -> Unit,
) {
    val account = forumField(accountHint)
    val password = forumField("密码", password = true)
    forumDialog(title, listOf(account, password), "登录") { dialog, _ -> login(account, password, dialog) }
}

/**
 * The reply and edit dialog of the forums without their own: ForumPostSubmit sends it and, on
 * failure, gives the inputs back. The subject is shown only when it is edited.
 */
internal fun NativeListActivity.showForumPostDialog(
    title: String,
    editSubject: Boolean,
    subject: String,
    submitAction: suspend (String?, String) -> AppResult<Unit>,
    onSuccess: () -> Unit,
) {
    val subjectInput = forumField("标题", subject).apply { visibility = if (editSubject) View.VISIBLE else View.GONE }
    val messageInput = forumField("内容", lines = 4)
    val inlineStatus = statusText("")
    val dialog = AlertDialog.Builder(this).setTitle(title)
        .setView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(subjectInput)
            addView(messageInput)
            addView(inlineStatus)
        })
        .setPositiveButton("提交", null).setNegativeButton("取消", null).create()
    dialog.show()
    val submit = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
    val cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
    submit.setOnClickListener {
        listOf(subjectInput, messageInput, submit, cancel).forEach { it.isEnabled = false }
        dialog.setCancelable(false)
        inlineStatus.text = "正在提交..."
        lifecycleScope.launch {
            forumPostSubmit(
                editSubject, subjectInput.text.toString(), messageInput.text.toString(), subjectInput, messageInput,
                submitAction, dialog, inlineStatus, submit, cancel, onSuccess,
            )
        }
    }
}

/** Opens a page of the web (a register page, a link or audio in a floor) in the app's web screen. */
internal fun NativeListActivity.openForumWeb(url: String, title: String) {
    startActivity(
        Intent(this, ToolWebViewActivity::class.java)
            .putExtra("url", url)
            .putExtra("title", title)
            .putExtra("finish_on_back", true),
    )
}

/**
 * A floor page: its whole text, its actions, then the links found in it and the audio its parser
 * found. (AudioUrlExtractor's own patterns are hidden strings here and fail on any text, so the
 * floors' audio comes only from the parsers that give it.)
 */
internal fun NativeListActivity.showFloorRows(
    title: String,
    text: String,
    actions: List<AccessibleRow>,
    links: List<Pair<String, String>>,
    audio: String? = null,
    onAction: (AccessibleRow) -> Unit,
) {
    val rows = listOf(AccessibleRow("floor_text", text, readOnly = true)) + actions +
        links.mapIndexed { i, (label, url) -> AccessibleRow("link_$i", "链接：$label", url) } +
        listOfNotNull(audio?.takeIf { it.isNotBlank() }?.let { AccessibleRow("audio", "音频", it) })
    showRows(title, rows, onOpen = { row, _ ->
        if (row.id.startsWith("link_") || row.id == "audio") openForumWeb(row.summary, row.title) else onAction(row)
    })
}

/** The links in a floor's text, as label and address. */
internal fun textLinks(html: String) = TextLinkExtractor.extract(html).map { it.label to it.url }

/**
 * A thread page of a forum: its floors as rows, paging and 回复主题 below. The floor last read
 * (reading memory) is focused and named; else [status] (after a reply or an edit) is shown.
 */
internal fun NativeListActivity.showForumThread(
    title: String,
    page: Int,
    hasNext: Boolean,
    open: (Int) -> Unit,
    floors: List<AccessibleRow>,
    memory: ForumReadingMemory?,
    status: String?,
    reply: () -> Unit,
    openFloor: (String) -> Unit,
) {
    showRows(
        title,
        floors.map { if (it.id == memory?.postId) it.copy(requestFocus = true) else it },
        pageFooter(page, hasNext, open, actionButton("回复主题") { reply() }),
        onOpen = { row, _ -> navigate { openFloor(row.id) } },
    )
    (memory?.let { "已回到上次阅读位置：第${it.page}页${it.floorName}。" } ?: status)?.let(::showInlineStatus)
}

/** One floor: reply to it, or edit it when it is the user's own; the thread page comes back first. */
internal fun NativeListActivity.showForumFloor(
    title: String,
    text: String,
    links: List<Pair<String, String>>,
    audio: String?,
    own: Boolean,
    reply: () -> Unit,
    edit: () -> Unit,
) {
    val actions = listOfNotNull(AccessibleRow("reply", "回复此楼"), AccessibleRow("edit", "编辑").takeIf { own })
    showFloorRows(title, text, actions, links, audio) { row ->
        goBack()
        if (row.id == "reply") reply() else edit()
    }
}

/** The account page of a forum: log in (and register where it names a page), or log out. */
internal fun NativeListActivity.showForumAccount(
    forum: String,
    user: String?,
    registerUrl: String?,
    login: () -> Unit,
    logout: () -> Unit,
) {
    val rows = if (user == null) {
        listOfNotNull(AccessibleRow("login", "登录$forum"), registerUrl?.let { AccessibleRow("register", "注册${forum}账号", it) })
    } else {
        listOf(AccessibleRow("who", "已登录：$user", readOnly = true), AccessibleRow("logout", "退出登录"))
    }
    showAccountRows("${forum}账号", rows) { row ->
        when (row.id) {
            "login" -> login()
            "register" -> openForumWeb(row.summary, row.title)
            "logout" -> logout()
        }
    }
}

// ---- 争度论坛 www.zd.hk

internal fun NativeListActivity.showZhengduHome() {
    val auth = viewModel.zhengduAuth
    showRows(
        "争度论坛",
        listOf(
            AccessibleRow("latest", "最新主题"),
            AccessibleRow("replied", "最新回复"),
            AccessibleRow("boards", "论坛版块"),
            AccessibleRow("search", "搜索帖子"),
            AccessibleRow("my_threads", "我的主题"),
            AccessibleRow("my_posts", "我的回复"),
            AccessibleRow("footprints", "浏览足迹"),
            AccessibleRow("account", if (auth == null) "登录" else "账号：${auth.username}"),
        ),
        onOpen = { row, _ ->
            when (row.id) {
                "latest", "replied" -> navigate { showZhengduRanking(row.title, if (row.id == "latest") "tid" else "lastpid", 1) }
                "boards" -> navigate { showZhengduBoards() }
                "search" -> navigate { showSearchForm("搜索争度论坛", "关键词") { navigate { showZhengduSearch(it, 1) } } }
                "my_threads" -> navigate { showZhengduMine("我的主题", false, 1) }
                "my_posts" -> navigate { showZhengduMine("我的回复", true, 1) }
                "footprints" -> navigate { showZhengduThreadRows("浏览足迹", ZhengduThreadPage(threads = viewModel.zhengduFootprints()), null) }
                "account" -> navigate { showZhengduLoginRegister() }
            }
        },
    )
}

internal fun NativeListActivity.showZhengduRanking(title: String, orderBy: String, page: Int) {
    loadPage("正在加载${title}...", { viewModel.zhengduRankingThreads(orderBy, page) }) {
        showZhengduThreadRows(title, it, { p -> showZhengduRanking(title, orderBy, p) })
    }
}

internal fun NativeListActivity.showZhengduBoards() {
    loadPage("正在加载版块...", { viewModel.zhengduForumBoards() }) { boards ->
        val merged = ZhengduBoardCatalog.merge(boards)
        showRows("争度论坛版块", merged.map { AccessibleRow(it.fid, it.name) }, onOpen = { row, _ ->
            navigate { showZhengduBoardThreads(row.title, row.id, 1) }
        })
    }
}

internal fun NativeListActivity.showZhengduBoardThreads(name: String, fid: String, page: Int) {
    loadPage("正在加载${name}...", { viewModel.zhengduForumThreads(fid, page) }) {
        showZhengduThreadRows(name, it, { p -> showZhengduBoardThreads(name, fid, p) }, actionButton("发表主题") { openZhengduPublish(name, fid) })
    }
}

internal fun NativeListActivity.showZhengduSearch(keyword: String, page: Int) {
    loadPage("正在搜索...", { viewModel.zhengduSearchThreads(keyword, page) }) {
        showZhengduThreadRows("搜索：$keyword", it, { p -> showZhengduSearch(keyword, p) })
    }
}

internal fun NativeListActivity.showZhengduMine(title: String, replies: Boolean, page: Int) {
    loadPage("正在加载${title}...", { if (replies) viewModel.zhengduUserPosts(page) else viewModel.zhengduUserThreads(page) }) {
        showZhengduThreadRows(title, it, { p -> showZhengduMine(title, replies, p) })
    }
}

/** A list of threads; [open] shows another page of it (null for a list of one page). */
internal fun NativeListActivity.showZhengduThreadRows(title: String, page: ZhengduThreadPage, open: ((Int) -> Unit)?, vararg actions: Button) {
    val rows = page.threads.map { thread ->
        AccessibleRow(thread.tid, thread.spokenTitle, facts(thread.forumName, thread.author, thread.time, "回复${thread.replies}", "浏览${thread.views}"), badge = "云收藏")
    }
    showRows(
        if (open == null) title else pageTitle(title, page.page, page.totalPage),
        rowsOrEmpty(rows),
        pageFooter(page.page, open != null && page.hasNext, open ?: {}, *actions),
        onOpen = { row, _ ->
            page.threads.firstOrNull { it.tid == row.id }?.let { thread -> navigate { showZhengduThreadDetail(thread, 1, true) } }
        },
        onFavorite = { row, view ->
            page.threads.firstOrNull { it.tid == row.id }?.let { addFavoriteFromRow(FavoriteItem("zhengdu-thread", "zhengdu-forum", it.tid, it.spokenTitle, it.forumName), view) } != null
        },
    )
}

/**
 * A page of a thread's floors. With [resume], the page and floor last read (reading memory) are
 * opened instead. A pending focus and status (after a reply or an edit) are shown once.
 */
internal fun NativeListActivity.showZhengduThreadDetail(thread: ZhengduThread, page: Int, resume: Boolean) {
    currentZhengduThread = thread
    val memory = if (resume) viewModel.zhengduReadingMemory(thread.tid) else null
    loadPage("正在加载帖子...", { viewModel.zhengduThreadDetail(thread, memory?.page ?: page) }) { detail ->
        val focus = pendingZhengduFocusId.also { pendingZhengduFocusId = null }
        showForumThread(
            pageTitle(detail.subject.ifBlank { thread.spokenTitle }, detail.page, detail.totalPage), detail.page, detail.hasNext,
            { p -> showZhengduThreadDetail(thread, p, false) },
            detail.posts.map { AccessibleRow(it.pid, it.previewTitle, requestFocus = it.pid == focus) }, memory,
            pendingZhengduReadingStatus.also { pendingZhengduReadingStatus = null },
            { openZhengduReply(detail, null) },
        ) { id -> showZhengduFloor(thread, detail, detail.posts.first { it.pid == id }) }
    }
}

/** One floor: reading it is remembered; reply to it, edit it when it is the user's own. */
internal fun NativeListActivity.showZhengduFloor(thread: ZhengduThread, detail: ZhengduThreadDetail, post: ZhengduPost) {
    viewModel.saveZhengduReadingMemory(thread, detail, post)
    showForumFloor(
        "${post.floorName} ${post.author}", post.contentText, textLinks(post.contentHtml), null, post.canEdit(viewModel.zhengduAuth),
        { openZhengduReply(detail, post) }, { openZhengduEdit(detail, post) },
    )
}

internal fun NativeListActivity.openZhengduReply(detail: ZhengduThreadDetail, post: ZhengduPost?) {
    val message = forumField("回复内容", lines = 4)
    forumDialog(if (post == null) "回复主题" else "回复${post.floorName}", listOf(message), "回复") { dialog, submit ->
        submitZhengduReply(detail, message.text.toString(), post, dialog, submit)
    }
}

internal fun NativeListActivity.openZhengduEdit(detail: ZhengduThreadDetail, post: ZhengduPost) {
    val editSubject = post.floor <= 1
    val subject = forumField("标题", detail.subject).apply { visibility = if (editSubject) View.VISIBLE else View.GONE }
    val message = forumField("新的内容", lines = 4)
    forumDialog("编辑${post.floorName}", listOf(subject, message), "保存") { dialog, submit ->
        submitZhengduEdit(detail, post, subject.text.toString(), message.text.toString(), dialog, submit, editSubject)
    }
}

/** Publishing takes the board's thread categories from its form first (a login is needed). */
internal fun NativeListActivity.openZhengduPublish(boardName: String, fid: String) {
    lifecycleScope.launch {
        when (val result = viewModel.zhengduThreadCategories(fid)) {
            is AppResult.Error -> showMessage(result.message)
            is AppResult.Success -> {
                val selectors = result.value.groupBy { it.fieldName }.values.map { group ->
                    val spinner = Spinner(this@openZhengduPublish)
                    spinner.adapter = ArrayAdapter(
                        this@openZhengduPublish,
                        android.R.layout.simple_spinner_dropdown_item,
                        listOf("不选${group.first().groupLabel}") + group.map { it.name },
                    )
                    spinner.contentDescription = group.first().groupLabel
                    NativeListActivity.ZhengduThreadCategorySelector(group, spinner)
                }
                val subject = forumField("标题")
                val message = forumField("内容", lines = 6)
                forumDialog("在${boardName}发表主题", selectors.map { it.spinner } + subject + message, "发布") { dialog, _ ->
                    publishZhengduThread(selectors, fid, subject.text.toString(), message.text.toString(), dialog, boardName)
                }
            }
        }
    }
}

/** The account page: log in, or log out. 争度 names no register page. */
internal fun NativeListActivity.showZhengduLoginRegister() {
    showForumAccount("争度论坛", viewModel.zhengduAuth?.username, null, {
        forumLoginDialog("登录争度论坛", "用户名或邮箱") { user, password, dialog -> submitZhengduLogin(user, password, dialog) }
    }) {
        viewModel.zhengduLogout()
        showMessage("已退出争度网登录。")
        showZhengduLoginRegister()
    }
}
