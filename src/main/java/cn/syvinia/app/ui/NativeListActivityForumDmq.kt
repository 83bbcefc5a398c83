/*
 * Builds the 点明圈 screens of NativeListActivity on the 天坦 models. Lists go through the shared
 * showTatansList and showTatansThreadRows with dmq = true, and floors through showTatansFloor.
 * dmqFocus pairs a remember call when a row is opened with a take call when the home, section or
 * thread screen is drawn, marking the matching row with requestFocus. Reading memory works as in
 * the other forums: saved on opening a floor, resumed when a thread is entered with resume true.
 */
package cn.syvinia.app.ui

import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.TatansPost
import cn.syvinia.app.model.TatansTag
import cn.syvinia.app.model.TatansThread
import cn.syvinia.app.model.TatansThreadDetail
import cn.syvinia.app.model.TatansThreadPage
import kotlinx.coroutines.launch

// ---- 点明圈: the 天坦 models through its own relay; back returns focus to the row left (DmqNavigationFocusState).

internal fun NativeListActivity.showDmqHome() {
    val auth = viewModel.dmqAuth
    // takeHome gives the id of the row to focus. rememberHome below records the opened row before
    // navigating, so the next draw of the menu focuses it.
    val focus = dmqFocus.takeHome()
    // newest and hot are passed as the ranking type. recent is shown as one unpaged page with open
    // = null.
    showRows(
        "点明圈",
        listOf(
            AccessibleRow("newest", "最新主题"),
            AccessibleRow("hot", "热门主题"),
            AccessibleRow("sections", "论坛版块"),
            AccessibleRow("search", "搜索帖子"),
            AccessibleRow("my", "我的主题"),
            AccessibleRow("recent", "最近浏览"),
            AccessibleRow("account", if (auth == null) "登录" else "账号：${auth.username}"),
        ).map { it.copy(requestFocus = it.id == focus) },
        onOpen = { row, _ ->
            dmqFocus.rememberHome(row.id)
            when (row.id) {
                "newest", "hot" -> navigate { showTatansList(row.title, 1, { viewModel.dmqRanking(row.id, it) }, dmq = true) }
                "sections" -> navigate { showDmqSections() }
                "search" -> navigate {
                    showSearchForm("搜索点明圈", "关键词") { keyword -> navigate { showTatansList("搜索：$keyword", 1, { viewModel.dmqSearch(keyword, it) }, dmq = true) } }
                }
                "my" -> navigate { showTatansList(row.title, 1, { viewModel.dmqMyTopics(it) }, dmq = true) }
                "recent" -> navigate { showTatansThreadRows(row.title, TatansThreadPage(threads = viewModel.dmqRecent()), null, dmq = true) }
                "account" -> navigate { showDmqLoginRegister() }
            }
        },
    )
}

internal fun NativeListActivity.showDmqSections() {
    // The focus id is taken inside the callback, after sections load, so it lands on the rows just
    // built.
    loadPage("正在加载版块...", { viewModel.dmqSections() }) { sections ->
        val focus = dmqFocus.takeMenu()
        showRows(
            "点明圈版块",
            sections.map { AccessibleRow(it.id, it.name, facts(it.description, "${it.topicCount}个主题"), requestFocus = it.id == focus) },
            onOpen = { row, _ ->
                dmqFocus.rememberMenu(row.id)
                sections.firstOrNull { it.id == row.id }?.let { navigate { showDmqSectionThreads(it, 1) } }
            },
        )
    }
}

internal fun NativeListActivity.showDmqSectionThreads(section: TatansTag, page: Int) {
    // The 发表主题 button is rebuilt for every page of the section through the actions factory.
    showTatansList(section.name, page, { viewModel.dmqSectionThreads(section.id, it) }, dmq = true) {
        listOf(actionButton("发表主题") { openDmqPublish(section) })
    }
}

internal fun NativeListActivity.openDmqPublish(section: TatansTag) {
    val title = forumField("标题")
    val body = forumField("内容", lines = 6)
    forumDialog("在${section.name}发表主题", listOf(title, body), "发布") { dialog, _ -> submitDmqPublish(section, title, body, dialog) }
}

/** A page of a 点明圈 thread; an expired login is dropped and the thread read as a guest. */
internal fun NativeListActivity.showDmqThread(thread: TatansThread, page: Int, resume: Boolean, status: String? = null) {
    // Only resume true consults reading memory, whose saved page replaces [page].
    val memory = if (resume) viewModel.dmqReadingMemory(thread.tid) else null
    loadPage("正在加载帖子...", { viewModel.dmqThreadDetail(thread, memory?.page ?: page) }) { detail ->
        val focus = dmqFocus.takeFloor()
        // An expired session replaces any passed status with the re-login message.
        showForumThread(
            pageTitle(detail.title, detail.page, detail.totalPage), detail.page, detail.hasNext, { p -> showDmqThread(thread, p, false) },
            detail.posts.map { AccessibleRow(it.pid, it.previewTitle, requestFocus = it.pid == focus) }, memory,
            if (detail.sessionExpired) "点明圈登录已失效，请重新登录。" else status,
            { openDmqPost(thread, detail, null, false) },
        ) { id ->
            val post = detail.posts.first { it.pid == id }
            // The opened floor is remembered for focus and saved as the reading position.
            dmqFocus.rememberFloor(id)
            viewModel.saveDmqReadingMemory(thread, detail, post)
            // Whether editing is offered is left to showTatansFloor, which gets the current login.
            showTatansFloor(post, viewModel.dmqAuth, { openDmqPost(thread, detail, post, false) }) { openDmqPost(thread, detail, post, true) }
        }
    }
}

internal fun NativeListActivity.openDmqPost(thread: TatansThread, detail: TatansThreadDetail, post: TatansPost?, edit: Boolean) {
    val done = if (edit) "编辑成功。" else "回复成功。"
    // topic is true for floor 1 or below. It both unlocks the subject field and tells dmqEdit that
    // the topic post is being edited.
    val topic = post != null && post.floor <= 1
    showForumPostDialog(
        if (edit) "编辑${post?.floorName}" else "回复${post?.floorName ?: "主题"}",
        edit && topic,
        detail.title,
        { subject, message ->
            if (edit && post != null) {
                viewModel.dmqEdit(detail.tid, post.pid, topic, subject.orEmpty(), message)
            } else {
                // A quote pid is sent only for floors above 1, so replying to the thread or its
                // first floor sends an empty pid.
                viewModel.dmqReply(detail.tid, message, post?.takeIf { it.floor > 1 }?.pid.orEmpty())
            }
        },
    ) { showDmqThread(thread, detail.page, false, done) }
}

/** 点明圈 names no register page; logging out tells its server too. */
internal fun NativeListActivity.showDmqLoginRegister() {
    // No register URL is given. Logout runs dmqLogoutSubmit in lifecycleScope, so it is cancelled
    // if the activity is destroyed.
    showForumAccount("点明圈", viewModel.dmqAuth?.username, null, {
        forumLoginDialog("登录点明圈", "账号") { user, password, dialog -> dmqLoginSubmit(user, password, dialog) }
    }) { lifecycleScope.launch { dmqLogoutSubmit() } }
}
