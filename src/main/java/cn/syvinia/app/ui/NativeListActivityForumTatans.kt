/*
 * Builds the 天坦社区 screens on NativeListActivity: a home menu, paged thread lists, forum tags, one
 * thread with its floors, the reply and edit dialogs, and the account page. showTatansList loads
 * one page through a loader the caller passes in and hands it to showTatansThreadRows, which also
 * draws 点明圈 lists when dmq is true. For paging, showTatansThreadRows calls back into
 * showTatansList with the new page. Thread rows open showTatansThread, whose floors lead to
 * showTatansFloor and, through openTatansPost, to a reply or edit that reloads the thread with a
 * status line. Login state, reading memory and favorites all go through viewModel.
 */
package cn.syvinia.app.ui

import android.widget.Button
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.TatansAuth
import cn.syvinia.app.model.TatansPost
import cn.syvinia.app.model.TatansTag
import cn.syvinia.app.model.TatansThread
import cn.syvinia.app.model.TatansThreadDetail
import cn.syvinia.app.model.TatansThreadPage
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.TatansForumRequestBuilder

// ---- 天坦社区 and 点明圈 share the thread models; 天坦 first.

internal fun NativeListActivity.showTatansHome() {
    // auth is read once, when the menu is built, so the account row's label shows the login state
    // at that moment and changes only when the menu is drawn again.
    val auth = viewModel.tatansAuth
    showRows(
        "天坦社区",
        listOf(
            AccessibleRow("newest", "最新主题"),
            AccessibleRow("hot", "热门主题"),
            AccessibleRow("tags", "论坛版块"),
            AccessibleRow("search", "搜索已加载的帖子"),
            AccessibleRow("topics", "我的主题"),
            AccessibleRow("comments", "我的评论"),
            AccessibleRow("collects", "我的收藏"),
            AccessibleRow("recent", "最近浏览"),
            AccessibleRow("account", if (auth == null) "登录注册" else "账号：${auth.username}"),
        ),
        onOpen = { row, _ ->
            when (row.id) {
                "newest", "hot" -> navigate { showTatansList(row.title, 1, { viewModel.tatansRanking(row.id, it) }) }
                "tags" -> navigate { showTatansTags() }
                // Tatans searches the threads already loaded on this device, as its code does.
                "search" -> navigate {
                    // The result is shown with a null pager, so it is one list with no page
                    // numbers, titled with the keyword.
                    showSearchForm("搜索天坦社区", "关键词") { keyword ->
                        navigate { showTatansThreadRows("搜索：$keyword", TatansThreadPage(threads = viewModel.tatansSearch(keyword)), null) }
                    }
                }
                "topics", "comments", "collects" -> navigate { showTatansList(row.title, 1, { viewModel.tatansUserThreads(row.id, it) }) }
                "recent" -> navigate { showTatansThreadRows("最近浏览", TatansThreadPage(threads = viewModel.tatansRecent()), null) }
                "account" -> navigate { showTatansLoginRegister() }
            }
        },
    )
}

/** A paged list of threads of 天坦 or 点明圈 ([dmq]); [actions] makes the page's own buttons. */
internal fun NativeListActivity.showTatansList(
    title: String,
    page: Int,
    load: suspend (Int) -> AppResult<TatansThreadPage>,
    dmq: Boolean = false,
    actions: () -> List<Button> = { emptyList() },
) {
    // load is called with the fixed page number. The paging callback rebuilds the whole call with
    // a new page and the same title, loader, dmq and actions, so moving from page 1 to 2 calls
    // load(2) afresh.
    loadPage("正在加载${title}...", { load(page) }) {
        // actions() is called on every load, so each page gets new Button instances of its own.
        showTatansThreadRows(title, it, { p -> showTatansList(title, p, load, dmq, actions) }, dmq, *actions().toTypedArray())
    }
}

internal fun NativeListActivity.showTatansThreadRows(
    title: String,
    page: TatansThreadPage,
    open: ((Int) -> Unit)?,
    dmq: Boolean = false,
    vararg actions: Button,
) {
    // For 点明圈, takeThread gives back the thread id that rememberThread stored when a thread was
    // opened, so that row asks for focus on return. 天坦 lists never set focus.
    val focus = if (dmq) dmqFocus.takeThread() else null
    val rows = page.threads.map { thread ->
        AccessibleRow(
            thread.tid, thread.spokenTitle, facts(thread.forumName, thread.author, thread.postedAt, "回复${thread.replies}", "浏览${thread.views}"),
            requestFocus = thread.tid == focus,
            badge = "云收藏",
        )
    }
    // With no pager (search, recent) the title carries no page numbers and the next button is
    // never enabled. open ?: {} gives pageFooter a no-op in that case.
    showRows(
        if (open == null) title else pageTitle(title, page.page, page.totalPage),
        rowsOrEmpty(rows),
        pageFooter(page.page, open != null && page.hasNext, open ?: {}, *actions),
        onOpen = { row, _ ->
            page.threads.firstOrNull { it.tid == row.id }?.let { thread ->
                if (dmq) {
                    // The tid is stored before navigating, so the list can put focus back on this
                    // thread when the user returns.
                    dmqFocus.rememberThread(thread.tid)
                    navigate { showDmqThread(thread, 1, true) }
                } else {
                    // true asks showTatansThread to look up the saved reading position.
                    navigate { showTatansThread(thread, true) }
                }
            }
        },
        onFavorite = { row, view ->
            page.threads.firstOrNull { it.tid == row.id }?.let {
                // Route and source strings differ by forum, so a saved favorite names its own
                // forum. The lambda returns true only when the row's id matched a loaded thread.
                addFavoriteFromRow(FavoriteItem(if (dmq) "dmq-thread" else "tatans-thread", if (dmq) "dmq-forum" else "tatans-forum", it.tid, it.spokenTitle, it.forumName), view)
            } != null
        },
    )
}

internal fun NativeListActivity.showTatansTags() {
    // Tags are keyed by name, so the name is both the row id and the argument later passed to
    // tatansTagThreads.
    loadPage("正在加载版块...", { viewModel.tatansTags() }) { tags ->
        showRows("天坦社区版块", tags.map { AccessibleRow(it.name, it.name, facts(it.description, "${it.topicCount}个主题")) }, onOpen = { row, _ ->
            tags.firstOrNull { it.name == row.id }?.let { navigate { showTatansTagThreads(it, 1) } }
        })
    }
}

internal fun NativeListActivity.showTatansTagThreads(tag: TatansTag, page: Int) {
    // The actions lambda adds a 发表主题 button to every page of the tag's list, and each button is
    // bound to this tag.
    showTatansList(tag.name, page, { viewModel.tatansTagThreads(tag.name, it) }) {
        listOf(actionButton("发表主题") { openTatansPublish(tag) })
    }
}

internal fun NativeListActivity.openTatansPublish(tag: TatansTag) {
    // Both fields are built before the dialog and captured by the publish callback, which reads
    // them together with the tag when 发布 is pressed.
    val title = forumField("标题")
    val body = forumField("内容", lines = 6)
    forumDialog("在${tag.name}发表主题", listOf(title, body), "发布") { dialog, _ -> publishTatansTopic(title, body, tag, dialog) }
}

/** A 天坦 thread is one page: the topic and its comments. */
internal fun NativeListActivity.showTatansThread(thread: TatansThread, resume: Boolean, status: String? = null) {
    // Memory is fetched only when resuming. After a reply or edit, resume is false, so no saved
    // position is offered and the status message is passed in its place.
    val memory = if (resume) viewModel.tatansReadingMemory(thread.tid) else null
    loadPage("正在加载帖子...", { viewModel.tatansThreadDetail(thread) }) { detail ->
        showForumThread(
            detail.title, 1, false, {}, detail.posts.map { AccessibleRow(it.pid, it.previewTitle) }, memory, status,
            { openTatansPost(thread, detail, null, false) },
        ) { id ->
            val post = detail.posts.first { it.pid == id }
            // Opening a floor saves it as the reading position, which later opens with resume true
            // look up again.
            viewModel.saveTatansReadingMemory(thread, detail, post)
            // The floor gets two callbacks, reply (edit false) and edit (edit true). Both reload
            // this thread once they succeed.
            showTatansFloor(post, viewModel.tatansAuth, { openTatansPost(thread, detail, post, false) }) { openTatansPost(thread, detail, post, true) }
        }
    }
}

/** A floor of 天坦 or 点明圈: its own when the user wrote it. */
internal fun NativeListActivity.showTatansFloor(post: TatansPost, auth: TatansAuth?, reply: () -> Unit, edit: () -> Unit) {
    // Edit is offered only when the post allows editing, a user is logged in with a non-blank
    // userId, and that id equals the post's authorId. A blank userId never matches, not even a
    // blank authorId.
    showForumFloor(
        "${post.floorName} ${post.author}", facts(post.quoteText, post.contentText), textLinks(post.contentHtml), null,
        post.canEdit && auth != null && auth.userId.isNotBlank() && auth.userId == post.authorId, reply, edit,
    )
}

internal fun NativeListActivity.openTatansPost(thread: TatansThread, detail: TatansThreadDetail, post: TatansPost?, edit: Boolean) {
    // The message is chosen before the dialog opens, so the reload afterwards names the action
    // that succeeded.
    val done = if (edit) "编辑成功。" else "回复成功。"
    // A post at floor 1 or below is the topic itself, so the subject field is shown only when
    // editing it. A null post means a reply to the topic, titled 回复主题.
    showForumPostDialog(
        if (edit) "编辑${post?.floorName}" else "回复${post?.floorName ?: "主题"}",
        edit && post != null && post.floor <= 1,
        detail.title,
        { subject, message ->
            if (edit && post != null) {
                // floor <= 1 tells tatansEdit that the topic, not a comment, is being edited.
                tatansEdit(post.floor <= 1, detail, post, subject, message)
            } else {
                // Only replies to comment floors carry a pid. Floor 3 sends its pid, while floor 1
                // or no post sends "".
                viewModel.tatansReply(detail.tid, message, post?.takeIf { it.floor > 1 }?.pid.orEmpty())
            }
        },
    ) { showTatansThread(thread, false, done) }
}

internal fun NativeListActivity.showTatansLoginRegister() {
    // Login takes a phone number and password in a dialog. The registration link is
    // TatansForumRequestBuilder.REGISTER_URL.
    showForumAccount("天坦社区", viewModel.tatansAuth?.username, TatansForumRequestBuilder.REGISTER_URL, {
        forumLoginDialog("登录天坦社区", "手机号") { phone, password, dialog -> loginToTatans(phone, password, dialog) }
    }) {
        // Auth is cleared before the page is redrawn, so the recursive call below shows the
        // logged-out state.
        viewModel.tatansLogout()
        showMessage("已退出天坦社区登录。")
        showTatansLoginRegister()
    }
}
