/*
 * Builds the 爱盲论坛 screens of NativeListActivity: a home menu, paged thread lists, boards, a
 * thread's floors, post dialogs and the account screen. Deeper screens are opened inside navigate.
 * Paging and the reload after a post call the same show function again with a new page. Paged
 * lists go through showAimangList, which keeps the loader and button factory so later pages reuse
 * them. The reading position is saved when a floor is opened and read back when a thread is
 * entered from a list row.
 */
package cn.syvinia.app.ui

import android.widget.Button
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.AimangBoard
import cn.syvinia.app.model.AimangPost
import cn.syvinia.app.model.AimangThread
import cn.syvinia.app.model.AimangThreadDetail
import cn.syvinia.app.model.AimangThreadPage
import cn.syvinia.app.repository.AimangForumRequestBuilder
import cn.syvinia.app.repository.AppResult

// ---- 爱盲论坛 aimang.net

internal fun NativeListActivity.showAimangHome() {
    // The account row's label is fixed when the menu is built: "登录注册" with no login, otherwise the
    // username.
    val auth = viewModel.aimangAuth
    // Row ids double as the ranking type: new, newthread and hot are passed unchanged to
    // aimangRankingThreads. Footprints are shown as one unpaged page with open = null.
    showRows(
        "爱盲论坛",
        listOf(
            AccessibleRow("new", "最新回复"),
            AccessibleRow("newthread", "最新发表"),
            AccessibleRow("hot", "热门主题"),
            AccessibleRow("boards", "论坛版块"),
            AccessibleRow("search", "搜索帖子"),
            AccessibleRow("my", "我的主题"),
            AccessibleRow("my_reply", "我的回复"),
            AccessibleRow("footprints", "浏览足迹"),
            AccessibleRow("account", if (auth == null) "登录注册" else "账号：${auth.username}"),
        ),
        onOpen = { row, _ ->
            when (row.id) {
                "new", "newthread", "hot" -> navigate { showAimangList(row.title, 1, { viewModel.aimangRankingThreads(row.id, it) }) }
                "boards" -> navigate { showAimangBoards() }
                "search" -> navigate {
                    // The keyword is captured in both the title and the loader, so every later
                    // page repeats the same search.
                    showSearchForm("搜索爱盲论坛", "关键词") { keyword -> navigate { showAimangList("搜索：$keyword", 1, { viewModel.aimangSearch(keyword, it) }) } }
                }
                "my" -> navigate { showAimangList(row.title, 1, { viewModel.aimangMyThreads(it) }) }
                "my_reply" -> navigate { showAimangList(row.title, 1, { viewModel.aimangMyReplies(it) }) }
                "footprints" -> navigate { showAimangThreadRows("浏览足迹", AimangThreadPage(threads = viewModel.aimangFootprints()), null) }
                "account" -> navigate { showAimangLoginRegister() }
            }
        },
    )
}

/**
 * Loads page [page] with load and draws it. The page-open callback calls this again with the new
 * number and the same load and actions, so going from page 1 to 2 calls load(2).
 */
internal fun NativeListActivity.showAimangList(
    title: String,
    page: Int,
    load: suspend (Int) -> AppResult<AimangThreadPage>,
    actions: () -> List<Button> = { emptyList() },
) {
    loadPage("正在加载${title}...", { load(page) }) {
        // actions() runs after each load, so every drawn page gets freshly made buttons.
        showAimangThreadRows(title, it, { p -> showAimangList(title, p, load, actions) }, *actions().toTypedArray())
    }
}

/**
 * With open null the list is unpaged: the title has no page numbers, and pageFooter gets no next
 * page and a no-op opener.
 */
internal fun NativeListActivity.showAimangThreadRows(title: String, page: AimangThreadPage, open: ((Int) -> Unit)?, vararg actions: Button) {
    // Blank reply or view counts become empty strings instead of a bare "回复" or "浏览".
    val rows = page.threads.map { thread ->
        AccessibleRow(thread.tid, thread.spokenTitle, facts(
                thread.forumName, thread.author, thread.postedAt,
                thread.replies.ifBlank { null }?.let { "回复$it" }.orEmpty(), thread.views.ifBlank { null }?.let { "浏览$it" }.orEmpty(),
            ), badge = "云收藏")
    }
    // Rows are matched back to threads by tid. A thread opens at page 1 with resume true, so a
    // saved reading position wins. onFavorite returns false when no thread has the row's id.
    showRows(
        if (open == null) title else pageTitle(title, page.page, page.totalPage),
        rowsOrEmpty(rows),
        pageFooter(page.page, open != null && page.hasNext, open ?: {}, *actions),
        onOpen = { row, _ -> page.threads.firstOrNull { it.tid == row.id }?.let { navigate { showAimangThread(it, 1, true) } } },
        onFavorite = { row, view ->
            page.threads.firstOrNull { it.tid == row.id }?.let { addFavoriteFromRow(FavoriteItem("aimang-thread", "aimang-forum", it.tid, it.spokenTitle, it.forumName), view) } != null
        },
    )
}

internal fun NativeListActivity.showAimangBoards() {
    // An empty board list shows "暂无版块" instead of no rows.
    loadPage("正在加载版块...", { viewModel.aimangBoards() }) { boards ->
        showRows("爱盲论坛版块", rowsOrEmpty(boards.map { AccessibleRow(it.fid, it.name) }, "暂无版块"), onOpen = { row, _ ->
            boards.firstOrNull { it.fid == row.id }?.let { navigate { showAimangBoardThreads(it, 1) } }
        })
    }
}

internal fun NativeListActivity.showAimangBoardThreads(board: AimangBoard, page: Int) {
    // The 发表主题 button is rebuilt for every page of the board through the actions factory.
    showAimangList(board.name, page, { viewModel.aimangForumThreads(board.fid, it) }) {
        listOf(actionButton("发表主题") { openAimangPublish(board) })
    }
}

internal fun NativeListActivity.openAimangPublish(board: AimangBoard) {
    val title = forumField("标题")
    val body = forumField("内容", lines = 6)
    // The dialog's submit hands the two field views to publishAimangTopic, which does the posting.
    forumDialog("在${board.name}发表主题", listOf(title, body), "发布") { dialog, _ -> publishAimangTopic(board, title, body, dialog) }
}

internal fun NativeListActivity.showAimangThread(thread: AimangThread, page: Int, resume: Boolean, status: String? = null) {
    // Only entry with resume true consults reading memory, and its saved page replaces [page]:
    // memory on page 3 loads page 3 even though the list passed 1.
    val memory = if (resume) viewModel.aimangReadingMemory(thread.tid) else null
    // Page turns call back with resume false, so memory does not override the chosen page. A blank
    // detail title falls back to the thread's spoken title.
    loadPage("正在加载帖子...", { viewModel.aimangThreadDetail(thread, memory?.page ?: page) }) { detail ->
        showForumThread(
            pageTitle(detail.title.ifBlank { thread.spokenTitle }, detail.page, detail.totalPage), detail.page, detail.hasNext,
            { p -> showAimangThread(thread, p, false) },
            detail.posts.map { AccessibleRow(it.pid, it.previewTitle) }, memory, status,
            { openAimangPost(thread, detail, null, false) },
        ) { id ->
            val post = detail.posts.first { it.pid == id }
            // Opening a floor saves it as the reading position, which the next resumed entry uses.
            viewModel.saveAimangReadingMemory(thread, detail, post)
            val auth = viewModel.aimangAuth
            // Editing needs canEdit plus a login whose uid is non-blank and equals the author id;
            // the blank check keeps an empty uid from matching an empty author id. null fills the
            // slot where the 保益 version passes an audio URL.
            showForumFloor(
                "${post.floorName} ${post.author}", facts(post.quoteText, post.contentText), textLinks(post.contentHtml), null,
                post.canEdit && auth != null && auth.uid.isNotBlank() && auth.uid == post.authorId,
                { openAimangPost(thread, detail, post, false) }, { openAimangPost(thread, detail, post, true) },
            )
        }
    }
}

internal fun NativeListActivity.openAimangPost(thread: AimangThread, detail: AimangThreadDetail, post: AimangPost?, edit: Boolean) {
    val done = if (edit) "编辑成功。" else "回复成功。"
    // The subject field is editable only when editing floor 1 or below.
    showForumPostDialog(
        if (edit) "编辑${post?.floorName}" else "回复${post?.floorName ?: "主题"}",
        edit && post != null && post.floor <= 1,
        detail.title,
        { subject, message ->
            if (edit && post != null) {
                viewModel.aimangEdit(detail.fid, detail.tid, post.pid, subject.orEmpty(), message)
            } else {
                // A quote pid is sent only for floors above 1, so replying to the thread or its
                // first floor sends an empty pid.
                viewModel.aimangReply(detail.tid, message, post?.takeIf { it.floor > 1 }?.pid.orEmpty())
            }
        },
    ) { showAimangThread(thread, detail.page, false, done) }
}

internal fun NativeListActivity.showAimangLoginRegister() {
    showForumAccount("爱盲论坛", viewModel.aimangAuth?.username, AimangForumRequestBuilder.REGISTER_URL, {
        forumLoginDialog("登录爱盲论坛", "用户名") { user, password, dialog -> aimangLoginFromDialog(user, password, dialog) }
    }) {
        viewModel.aimangLogout()
        showMessage("已退出爱盲论坛登录。")
        // Redraws this screen so it shows the logged-out state.
        showAimangLoginRegister()
    }
}
