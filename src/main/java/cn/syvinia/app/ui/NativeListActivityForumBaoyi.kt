/*
 * Builds the 保益论坛 screens of NativeListActivity: a home menu, paged thread lists, sections, a
 * thread's floors, post dialogs, a member profile and the account screen. Deeper screens open
 * inside navigate, while paging and the reload after a post call the same show function again.
 * Paged lists go through showBaoyiList, which carries the loader and button factory to each later
 * page. Opening a floor saves a reading position that a thread entered from a list resumes at.
 * Floors also bring an audio URL and links pulled from their raw content.
 */
package cn.syvinia.app.ui

import android.widget.Button
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.BaoyiPostFloor
import cn.syvinia.app.model.BaoyiThread
import cn.syvinia.app.model.BaoyiThreadDetail
import cn.syvinia.app.model.BaoyiThreadPage
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.BaoyiForumRequestBuilder
import cn.syvinia.app.repository.BaoyiTextLinkExtractor

// ---- 保益论坛 bbs.abm365.cn

internal fun NativeListActivity.showBaoyiHome() {
    val auth = viewModel.baoyiAuth
    // Ids new, new-reply, hot and essence are passed as the ranking type. follow lists
    // baoyiFavorites, and footprints form one unpaged page.
    showRows(
        "保益论坛",
        listOf(
            AccessibleRow("new", "最新主题"),
            AccessibleRow("new-reply", "最新回复"),
            AccessibleRow("hot", "热门主题"),
            AccessibleRow("essence", "精华主题"),
            AccessibleRow("boards", "论坛版块"),
            AccessibleRow("search", "搜索帖子"),
            AccessibleRow("my", "我的主题"),
            AccessibleRow("my_reply", "我的回复"),
            AccessibleRow("follow", "我的关注"),
            AccessibleRow("member", "个人资料"),
            AccessibleRow("footprints", "浏览足迹"),
            AccessibleRow("account", if (auth == null) "登录注册" else "账号：${auth.username}"),
        ),
        onOpen = { row, _ ->
            when (row.id) {
                "new", "new-reply", "hot", "essence" -> navigate { showBaoyiList(row.title, 1, { viewModel.baoyiRankingThreads(row.id, it) }) }
                "boards" -> navigate { showBaoyiBoards() }
                "search" -> navigate {
                    // The keyword is captured in both the title and the loader, so every later
                    // page repeats the same search.
                    showSearchForm("搜索保益论坛", "关键词") { keyword -> navigate { showBaoyiList("搜索：$keyword", 1, { viewModel.baoyiSearch(keyword, it) }) } }
                }
                "my" -> navigate { showBaoyiList(row.title, 1, { viewModel.baoyiMyThreads(it) }) }
                "my_reply" -> navigate { showBaoyiList(row.title, 1, { viewModel.baoyiMyReplies(it) }) }
                "follow" -> navigate { showBaoyiList(row.title, 1, { viewModel.baoyiFavorites(it) }) }
                "member" -> navigate { showBaoyiMember() }
                "footprints" -> navigate { showBaoyiThreadRows("浏览足迹", BaoyiThreadPage(threads = viewModel.baoyiFootprints()), null) }
                "account" -> navigate { showBaoyiLoginRegister() }
            }
        },
    )
}

/** A paged list of threads; [actions] makes the page's own buttons (发表主题 in a board). */
internal fun NativeListActivity.showBaoyiList(
    title: String,
    page: Int,
    load: suspend (Int) -> AppResult<BaoyiThreadPage>,
    actions: () -> List<Button> = { emptyList() },
) {
    // The page-open callback calls this again with the new page and the same load and actions.
    // Going to page 2 calls load(2), and actions() builds new buttons for that page.
    loadPage("正在加载${title}...", { load(page) }) {
        showBaoyiThreadRows(title, it, { p -> showBaoyiList(title, p, load, actions) }, *actions().toTypedArray())
    }
}

/**
 * With open null the list is unpaged: no page numbers in the title and no next page in the footer.
 */
internal fun NativeListActivity.showBaoyiThreadRows(title: String, page: BaoyiThreadPage, open: ((Int) -> Unit)?, vararg actions: Button) {
    // Counts are always shown, even when zero (for example "回复0"), unlike the 爱盲 rows, which drop
    // blank counts.
    val rows = page.threads.map { thread ->
        AccessibleRow(
            thread.id,
            thread.spokenTitle,
            facts(thread.sectionName, thread.userName, thread.createTimeCn, "回复${thread.replyCount}", "浏览${thread.viewCount}"),
            badge = "云收藏",
        )
    }
    // Rows map back to threads by id. A thread opens at page 1 with resume true, so a saved
    // position wins. onFavorite returns false when no thread has the row's id.
    showRows(
        if (open == null) title else pageTitle(title, page.page, page.totalPage),
        rowsOrEmpty(rows),
        pageFooter(page.page, open != null && page.hasNext, open ?: {}, *actions),
        onOpen = { row, _ -> page.threads.firstOrNull { it.id == row.id }?.let { navigate { showBaoyiThread(it, 1, true) } } },
        onFavorite = { row, view ->
            page.threads.firstOrNull { it.id == row.id }?.let { addFavoriteFromRow(FavoriteItem("baoyi-thread", "baoyi-forum", it.id, it.spokenTitle, it.sectionName), view) } != null
        },
    )
}

internal fun NativeListActivity.showBaoyiBoards() {
    // The list is shown as is, so no boards means no rows and no placeholder. Opening uses the
    // row's title and id directly without looking the board up.
    loadPage("正在加载版块...", { viewModel.baoyiBoards() }) { boards ->
        showRows("保益论坛版块", boards.map { AccessibleRow(it.id, it.name, it.description) }, onOpen = { row, _ ->
            navigate { showBaoyiSectionThreads(row.title, row.id, 1) }
        })
    }
}

internal fun NativeListActivity.showBaoyiSectionThreads(name: String, id: String, page: Int) {
    // The 发表主题 button is rebuilt for every page of the section through the actions factory.
    showBaoyiList(name, page, { viewModel.baoyiSectionThreads(id, it) }) {
        listOf(actionButton("发表主题") { openBaoyiPublish(name, id) })
    }
}

internal fun NativeListActivity.openBaoyiPublish(sectionName: String, sectionId: String) {
    val title = forumField("标题")
    val body = forumField("内容", lines = 6)
    // The section id and name go to baoyiPublishSubmit along with the two field views.
    forumDialog("在${sectionName}发表主题", listOf(title, body), "发布") { dialog, _ ->
        baoyiPublishSubmit(sectionId, title, body, dialog, sectionName)
    }
}

internal fun NativeListActivity.showBaoyiThread(thread: BaoyiThread, page: Int, resume: Boolean, status: String? = null) {
    // Only resume true consults reading memory, whose saved page replaces [page]: memory on page 4
    // loads page 4 although the list passed 1.
    val memory = if (resume) viewModel.baoyiReadingMemory(thread.id) else null
    // Page turns pass resume false so memory does not override them. Unlike 爱盲, a blank detail
    // title has no fallback.
    loadPage("正在加载帖子...", { viewModel.baoyiThreadDetail(thread, memory?.page ?: page) }) { detail ->
        showForumThread(
            pageTitle(detail.title, detail.currentPage, detail.totalPages), detail.currentPage, detail.hasNext,
            { p -> showBaoyiThread(thread, p, false) },
            detail.floors.map { AccessibleRow(it.id, it.previewTitle) }, memory, status,
            { openBaoyiPost(thread, detail, null, false) },
        ) { id ->
            val floor = detail.floors.first { it.id == id }
            // Opening a floor saves it as the reading position for the next resumed entry.
            viewModel.saveBaoyiReadingMemory(thread, detail, floor)
            val auth = viewModel.baoyiAuth
            // Links come from BaoyiTextLinkExtractor on the raw content, turned into label-to-URL
            // pairs. Editing needs canEdit plus a non-blank userId equal to the floor's author id,
            // so an empty id never matches.
            showForumFloor(
                "${floor.floorName} ${floor.author}", facts(floor.quoteText, floor.contentText), BaoyiTextLinkExtractor.extract(floor.rawContent).map { it.label to it.url },
                floor.audioUrl, floor.canEdit && auth != null && auth.userId.isNotBlank() && auth.userId == floor.authorId,
                { openBaoyiPost(thread, detail, floor, false) }, { openBaoyiPost(thread, detail, floor, true) },
            )
        }
    }
}

/** Reply to the thread or a floor, or edit a floor (the owner's floor edits the thread and its title). */
internal fun NativeListActivity.openBaoyiPost(thread: BaoyiThread, detail: BaoyiThreadDetail, floor: BaoyiPostFloor?, edit: Boolean) {
    val done = if (edit) "编辑成功。" else "回复成功。"
    // The subject field is editable only when editing the owner's floor.
    showForumPostDialog(
        if (edit) "编辑${floor?.floorName}" else "回复${floor?.floorName ?: "主题"}",
        edit && floor?.isOwner == true,
        detail.title,
        { subject, message ->
            if (edit && floor != null) {
                // Edits go through editBaoyiFloor with the floor, detail, subject and message.
                editBaoyiFloor(floor, detail, subject, message)
            } else {
                // Replies target detail.postId. The quote id is the floor's id unless it is the
                // owner's floor, so replying to the thread or the owner's floor sends an empty id.
                viewModel.baoyiReply(detail.postId, message, floor?.takeUnless { it.isOwner }?.id.orEmpty())
            }
        },
    ) { showBaoyiThread(thread, detail.currentPage, false, done) }
}

internal fun NativeListActivity.showBaoyiMember() {
    // Blank fields are dropped, so an empty mobile gives no 手机 row. Each label doubles as the row
    // id.
    loadPage("正在加载个人资料...", { viewModel.baoyiMember() }) { member ->
        val rows = listOf(
            "用户名" to member.username, "等级" to member.level, "积分" to member.point,
            "余额" to member.balance, "钻石" to member.diamond, "手机" to member.mobile,
        ).filter { it.second.isNotBlank() }.map { (label, value) -> AccessibleRow(label, "$label：$value", readOnly = true) }
        // The rows are read-only, and opening one does nothing.
        showRows("个人资料", rows, onOpen = { _, _ -> })
    }
}

internal fun NativeListActivity.showBaoyiLoginRegister() {
    showForumAccount("保益论坛", viewModel.baoyiAuth?.username, BaoyiForumRequestBuilder.REGISTER_URL, {
        forumLoginDialog("登录保益论坛", "账号") { user, password, dialog -> baoyiLoginSubmit(user, password, dialog) }
    }) {
        viewModel.baoyiLogout()
        showMessage("已退出保益论坛登录。")
        // Redraws this screen so it shows the logged-out state.
        showBaoyiLoginRegister()
    }
}
