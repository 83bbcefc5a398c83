/*
 * Builds the 资讯 section. It has a category menu, the news groups it leads to, list and reader
 * pages for each news source, the 今日热榜 hot lists with billed loading and an AI question page, and
 * 中国科普 articles and videos. Most sources share one path: newsCategories loads categories into a
 * list, newsPage draws a paged list through loadPaged and pagedList, and a row opens a detail
 * loader that ends in showReader. showReader turns details, body lines and links into rows, and
 * link rows open in a browser. 今日热榜 item lists and AI answers fetch a dry-run preview first and,
 * when it asks, confirm through confirmCharge. infoCategories is set by showInfoHome and read by
 * showNewsGroup.
 */
package cn.syvinia.app.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.TopHubAiMessage
import cn.syvinia.app.model.TopHubItem
import cn.syvinia.app.model.TopHubPage
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.TopHubAiPolicy
import cn.syvinia.app.repository.TopHubAiPreviewAction
import cn.syvinia.app.repository.TopHubSummaryFormatter
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import org.jsoup.Jsoup

/** 资讯: the two groups over categories.asp (DynamicCategoryMenuBuilder). */
internal fun NativeListActivity.showInfoHome(): Unit = loadPage("正在加载资讯", { viewModel.categories() }) { categories ->
    infoCategories = categories
    // infoCategories is stored first, so showNewsGroup can build a group's rows later without
    // reloading the categories.
    showRows("资讯", DynamicCategoryMenuBuilder.rowsFor(categories, "视障信息", includeCourseEntry = false), onOpen = { row, _ ->
        navigate { showNewsGroup(row.title, row.id) }
    })
}

private fun NativeListActivity.showNewsGroup(title: String, groupId: String) {
    // Fixed entry ids route to their own sources. Any other id is a category opened as an article
    // list with no subcategory, at page 1, as text rather than audio.
    showRows(title, DynamicCategoryMenuBuilder.newsGroupRows(infoCategories, groupId), onOpen = { row, _ ->
        when (row.id) {
            DynamicCategoryMenuBuilder.ZGMX_ENTRY_ID -> navigate { showZgmxList(1) }
            DynamicCategoryMenuBuilder.SINA_NEWS_ENTRY_ID -> navigate { showSinaNewsCategories() }
            DynamicCategoryMenuBuilder.ZOL_NEWS_ENTRY_ID -> navigate { showZolNewsCategories(row.title, null) }
            DynamicCategoryMenuBuilder.PENGPAI_NEWS_ENTRY_ID -> navigate { showPengpaiNewsCategories() }
            DynamicCategoryMenuBuilder.ITHOME_ENTRY_ID -> navigate { showIthomeCategories() }
            DynamicCategoryMenuBuilder.AIBASE_DAILY_ENTRY_ID -> navigate { showAibaseDailyList(1) }
            DynamicCategoryMenuBuilder.TOPHUB_ENTRY_ID -> navigate { showTopHubHome() }
            DynamicCategoryMenuBuilder.CHINA_SCIENCE_ENTRY_ID -> navigate { showChinaScienceCategories() }
            else -> navigate { showArticleList(row.title, row.id, "", 1, false) }
        }
    })
}

/** A page of articles (LoadArticleList); paging replaces the page on screen. */
internal fun NativeListActivity.showArticleList(title: String, categoryId: String, subcategoryId: String, page: Int, audio: Boolean) {
    // currentRenderer is set to redraw this exact page, so a later call to it reloads the same
    // category and page.
    currentRenderer = { showArticleList(title, categoryId, subcategoryId, page, audio) }
    // The load runs in lifecycleScope, so it is cancelled when the activity's lifecycle is
    // destroyed.
    lifecycleScope.launch { loadArticleList(title, categoryId, subcategoryId, page, audio) }
}

/** An article of article.asp to read; an audio article opens with its player (showAudioArticle). */
internal fun NativeListActivity.showArticleDetail(id: String, audio: Boolean): Unit = if (audio) showAudioArticle(id) else loadPage("正在打开文章", { viewModel.article(id) }) { article ->
    showReader(
        article.title.orEmpty().ifBlank { "未命名文章" },
        listOf("日期：" to article.date, "来源：" to article.source, "阅读：" to article.views),
        article.contentText.orEmpty().ifBlank { htmlText(article.contentHtml.orEmpty()) },
        original(article.url.orEmpty()),
    )
}

/**
 * Previous follows PaginationRules.showPrevious. Next is offered only while currentPage <
 * totalPages, so page 3 of 3 has no next.
 */
private fun NativeListActivity.showZgmxList(page: Int): Unit = loadPaged("中国盲协", page, { viewModel.zgmxList(page) }, { showZgmxList(it) }) { result ->
    val rows = result.items.map { AccessibleRow(it.id, it.title, subtitle = it.date) }
    pagedList("中国盲协", page, rows, PaginationRules.showPrevious(page), result.currentPage < result.totalPages, { showZgmxList(it) }) { row ->
        navigate { showZgmxDetail(row.id) }
    }
}

/**
 * A blank contentText falls back to the HTML, flattened into text lines by htmlText.
 */
internal fun NativeListActivity.showZgmxDetail(id: String): Unit = loadPage("正在打开文章", { viewModel.zgmxDetail(id) }) { article ->
    showReader(
        article.title,
        listOf("日期：" to article.date, "来源：" to article.source),
        article.contentText.ifBlank { htmlText(article.contentHtml) },
        original(article.url),
    )
}

/**
 * The category id is the row id, and it is passed on as the category of page 1.
 */
private fun NativeListActivity.showSinaNewsCategories(): Unit =
    newsCategories("新浪新闻", { viewModel.sinaNewsCategories() }, { AccessibleRow(it.id, it.name) }) { showSinaNewsList(it.title, it.id, 1) }

/**
 * Each page maps its items to rows with time and summary and returns the source's own hasNext. The
 * reopen lambda rebuilds this call with the same category and a new page.
 */
private fun NativeListActivity.showSinaNewsList(title: String, category: String, page: Int): Unit =
    newsPage(title, page, { viewModel.sinaNewsList(category, page) }, { showSinaNewsList(title, category, it) }, { showSinaNewsDetail(it) }) { result ->
        result.items.map { newsRow(it.id, it.title, it.pubTime, it.summary) } to result.hasNext
    }

internal fun NativeListActivity.showSinaNewsDetail(id: String): Unit =
    loadPage("正在打开文章", { viewModel.sinaNewsDetail(id) }) { newsReader(it.title, it.pubTime, it.source, it.contentText, it.url) }

/** 中关村新闻: a category with children opens them first; the list asks for the pair. */
private fun NativeListActivity.showZolNewsCategories(title: String, parentId: String?): Unit = loadPage("正在加载中关村新闻", { viewModel.zolNewsCategories() }) { categories ->
    val shown = if (parentId == null) categories else categories.firstOrNull { it.id == parentId }?.children.orEmpty()
    // A null parentId shows the top level. Otherwise the rows are the children of that parent, or
    // none if the parent id is absent from the reloaded list.
    listPage(title, shown.map { AccessibleRow(it.id, it.name, hasChildren = it.children.isNotEmpty()) }) { row ->
        when {
            // On a child level the list gets both ids. For example, parent "a" and child "b" call
            // zolNewsList("a", "b", page).
            parentId != null -> navigate { showZolNewsList(row.title, parentId, row.id, 1) }
            // A top-level category with children opens another level. One without children opens
            // its own list with a null subcategory.
            shown.first { it.id == row.id }.children.isNotEmpty() -> navigate { showZolNewsCategories(row.title, row.id) }
            else -> navigate { showZolNewsList(row.title, row.id, null, 1) }
        }
    }
}

private fun NativeListActivity.showZolNewsList(title: String, category: String, subcategory: String?, page: Int): Unit =
    newsPage(title, page, { viewModel.zolNewsList(category, subcategory, page) }, { showZolNewsList(title, category, subcategory, it) }, { showZolNewsDetail(it) }) { result ->
        result.items.map { newsRow(it.id, it.title, it.pubTime, it.summary) } to result.hasNext
    }

internal fun NativeListActivity.showZolNewsDetail(id: String): Unit =
    loadPage("正在打开文章", { viewModel.zolNewsDetail(id) }) { newsReader(it.title, it.pubTime, it.source, it.contentText, it.url) }

/**
 * 澎湃新闻 follows the same path as 新浪新闻: categories, then a paged list, then newsReader.
 */
private fun NativeListActivity.showPengpaiNewsCategories(): Unit =
    newsCategories("澎湃新闻", { viewModel.pengpaiNewsCategories() }, { AccessibleRow(it.id, it.name) }) { showPengpaiNewsList(it.title, it.id, 1) }

private fun NativeListActivity.showPengpaiNewsList(title: String, category: String, page: Int): Unit =
    newsPage(title, page, { viewModel.pengpaiNewsList(category, page) }, { showPengpaiNewsList(title, category, it) }, { showPengpaiNewsDetail(it) }) { result ->
        result.items.map { newsRow(it.id, it.title, it.pubTime, it.summary) } to result.hasNext
    }

internal fun NativeListActivity.showPengpaiNewsDetail(id: String): Unit =
    loadPage("正在打开文章", { viewModel.pengpaiNewsDetail(id) }) { newsReader(it.title, it.pubTime, it.source, it.contentText, it.url) }

/**
 * IT之家 uses the same category, paged list and reader path.
 */
private fun NativeListActivity.showIthomeCategories(): Unit =
    newsCategories("IT之家", { viewModel.ithomeCategories() }, { AccessibleRow(it.id, it.name) }) { showIthomeList(it.title, it.id, 1) }

private fun NativeListActivity.showIthomeList(title: String, category: String, page: Int): Unit =
    newsPage(title, page, { viewModel.ithomeList(category, page) }, { showIthomeList(title, category, it) }, { showIthomeDetail(it) }) { result ->
        result.items.map { newsRow(it.id, it.title, it.pubTime, it.summary) } to result.hasNext
    }

internal fun NativeListActivity.showIthomeDetail(id: String): Unit =
    loadPage("正在打开文章", { viewModel.ithomeDetail(id) }) { newsReader(it.title, it.pubTime, it.source, it.contentText, it.url) }

/**
 * 今日AI日报 has no categories; its list opens straight at a page.
 */
private fun NativeListActivity.showAibaseDailyList(page: Int): Unit =
    newsPage("今日AI日报", page, { viewModel.aibaseDailyList(page) }, { showAibaseDailyList(it) }, { showAibaseDailyDetail(it) }) { result ->
        result.items.map { newsRow(it.id, it.title, it.pubTime, it.summary) } to result.hasNext
    }

private fun NativeListActivity.showAibaseDailyDetail(id: String): Unit =
    loadPage("正在打开文章", { viewModel.aibaseDailyDetail(id) }) { newsReader(it.title, it.pubTime, it.source, it.contentText, it.url) }

/** NVDA中文: no menu leads here; a saved favorite of route nvdacn-detail opens it. */
internal fun NativeListActivity.showNvdacnDetail(id: String): Unit = loadPage("正在打开文章", { viewModel.nvdacnDetail(id) }) {
    // The original link comes first, then each of the article's own links as label and URL.
    // showReader drops any link with a blank URL.
    showReader(it.title, listOf("日期：" to it.pubTime, "来源：" to it.source), it.contentText, original(it.url) + it.links.map { link -> link.label to link.url })
}

/**
 * Generic over the category type. Each source supplies only its request, a row mapping and the
 * function that opens a chosen row.
 */
private fun <C> NativeListActivity.newsCategories(
    title: String,
    request: suspend () -> AppResult<List<C>>,
    row: (C) -> AccessibleRow,
    list: NativeListActivity.(AccessibleRow) -> Unit,
): Unit = loadPage("正在加载$title", request) { categories -> listPage(title, categories.map(row)) { navigate { list(it) } } }

/** A page of a source's list (rows and whether a next page follows); a row opens [detail] of its id. */
private fun <T> NativeListActivity.newsPage(
    title: String,
    page: Int,
    request: suspend () -> AppResult<T>,
    reopen: (Int) -> Unit,
    detail: NativeListActivity.(String) -> Unit,
    read: (T) -> Pair<List<AccessibleRow>, Boolean>,
): Unit = loadPaged(title, page, request, reopen) { result ->
    val (rows, hasNext) = read(result)
    // The row id is handed to detail, so each source must use its article id as the row id.
    pagedList(title, page, rows, PaginationRules.showPrevious(page), hasNext, reopen) { row -> navigate { detail(row.id) } }
}

/**
 * Blank parts are dropped by joinText, so ("10:00", "") gives just "10:00".
 */
private fun newsRow(id: String, title: String, time: String, summary: String) =
    AccessibleRow(id, title, subtitle = listOf(time, summary).joinText())

/**
 * The reader gets a single 打开原文 link, and showReader drops it when url is blank.
 */
private fun NativeListActivity.newsReader(title: String, time: String, source: String, text: String, url: String) =
    showReader(title, listOf("日期：" to time, "来源：" to source), text, original(url))

/** 今日热榜: today's hot list, search, featured lists and the categories of lists. */
private fun NativeListActivity.showTopHubHome(): Unit = loadPage("正在加载今日热榜", { viewModel.topHubHome() }) { home ->
    val rows = listOf(AccessibleRow("hot", "今日热门"), AccessibleRow("search", "搜索热榜")) +
        home.featured.map { AccessibleRow("list:${it.hashid}", it.name, subtitle = "精选榜单") } +
        home.categories.map { AccessibleRow("cid:${it.id}", it.name, subtitle = "榜单分类", hasChildren = true) }
    // Prefixed ids let one handler route every row: "hot", "search", "list:<hashid>" for featured
    // lists, and "cid:<id>" for categories, whose remainder is parsed as an Int.
    showRows("今日热榜", rows, onOpen = { row, _ ->
        val hashId = row.id.removePrefix("list:")
        when {
            // The request lambda leaves page, dryRun and confirm to showTopHubItems, so one
            // billing flow serves the hot list and every named list.
            row.id == "hot" -> navigate { showTopHubItems("今日热门", 1) { page, dryRun, confirm -> viewModel.topHubHot(page, false, dryRun, confirm) } }
            row.id == "search" -> navigate { showTopHubSearch("", 1) }
            // hashId is used only here, where the prefix was present. For other ids removePrefix
            // returns the id unchanged.
            row.id.startsWith("list:") -> navigate { showTopHubItems(row.title, 1) { page, dryRun, confirm -> viewModel.topHubList(hashId, page, dryRun, confirm) } }
            else -> navigate { showTopHubNodes(row.title, row.id.removePrefix("cid:").toInt(), 1) }
        }
    })
}

/**
 * The nodes are the lists in a category. Each row's id is the list's hashid, which is passed to
 * topHubList when the row is opened.
 */
private fun NativeListActivity.showTopHubNodes(title: String, categoryId: Int, page: Int): Unit =
    loadPaged(title, page, { viewModel.topHubNodes(categoryId, page) }, { showTopHubNodes(title, categoryId, it) }) { result ->
        pagedList(title, page, result.items.map { AccessibleRow(it.hashid, it.listText) }, PaginationRules.showPrevious(page), result.hasNext, { showTopHubNodes(title, categoryId, it) }) { row ->
            navigate { showTopHubItems(row.title, 1) { page, dryRun, confirm -> viewModel.topHubList(row.id, page, dryRun, confirm) } }
        }
    }

/**
 * A billed list (hot or a list's items): a dry run first; where it asks for confirmation, the price
 * is shown and the charged request runs only once the user confirms.
 */
private fun NativeListActivity.showTopHubItems(
    title: String,
    page: Int,
    request: suspend (page: Int, dryRun: Boolean, confirmCharge: Boolean) -> AppResult<TopHubPage<TopHubItem>>,
) {
    // The renderer replays the whole flow, dry run included, whenever the page is redrawn.
    currentRenderer = { showTopHubItems(title, page, request) }
    // Paging goes back through showTopHubItems, so each new page gets its own preview and, if
    // needed, its own confirmation.
    val turn = { next: Int -> showTopHubItems(title, next, request) }
    // The first request is the dry run (dryRun true, confirmCharge false). Only its billing is
    // read, and its items are never shown.
    loadPage("正在加载$title", { request(page, true, false) }) { preview ->
        val load = { loadPage("正在加载$title", { request(page, false, true) }) { topHubItemRows(title, it, turn) } }
        // The charged request (dryRun false, confirmCharge true) runs at once when no confirmation
        // is required. Otherwise it runs only from the dialog's 确认.
        if (preview.billing.requiresConfirm) {
            // The price goes through coins, so 2.0 reads as 2 in the prompt.
            confirmCharge("查看“$title”需要${coins(preview.billing.displayCoins)}金币，是否继续？", load)
        } else {
            load()
        }
    }
}

/**
 * top lets a caller keep a view, such as the search form, above the results on every page.
 */
private fun NativeListActivity.topHubItemRows(title: String, result: TopHubPage<TopHubItem>, turn: (Int) -> Unit, top: View? = null) {
    // Rows are keyed by position (item_0, item_1 and so on) because an opened row finds its item
    // by that index. A blank result title falls back to the given title.
    val rows = result.items.mapIndexed { index, item -> AccessibleRow("item_$index", item.listText, subtitle = listOf(item.hot, item.source).joinText()) }
    pagedList(result.title.ifBlank { title }, result.page, rows, PaginationRules.showPrevious(result.page), result.hasNext, turn, top) { row ->
        val item = result.items[row.id.removePrefix("item_").toInt()]
        // The item comes from result.items at the index parsed from the row id, so item_2 opens
        // the third item.
        navigate { showTopHubItem(item) }
    }
}

/** Search: the field stays above the results of [query]. */
private fun NativeListActivity.showTopHubSearch(query: String, page: Int) {
    // The renderer keeps query and page, so a redraw repeats the same search.
    currentRenderer = { showTopHubSearch(query, page) }
    // Submitting the form starts a new search at page 1.
    val form = searchForm("输入热榜关键词") { showTopHubSearch(it, 1) }
    // A blank query shows only the form, with no rows and no request.
    if (query.isBlank()) return showRows("搜索热榜", emptyList(), form, onOpen = { _, _ -> })
    // The form goes in as top, so it stays above the results on every page. Paging keeps the
    // query.
    loadPage("正在搜索“$query”", { viewModel.topHubSearch(query, page) }) { topHubItemRows("“$query”的搜索结果", it, { next -> showTopHubSearch(query, next) }, form) }
}

/**
 * The reader has no detail lines; its body comes from TopHubSummaryFormatter. AI精读 starts with a
 * new, empty message list.
 */
private fun NativeListActivity.showTopHubItem(item: TopHubItem) =
    showReader(item.title, emptyList(), TopHubSummaryFormatter.format(item), original(item.url),
        actionButton("AI精读") { navigate { showTopHubAi(item, mutableListOf()) } })

/** 热榜 AI精读: questions on one item, the conversation so far above the field. */
private fun NativeListActivity.showTopHubAi(item: TopHubItem, messages: MutableList<TopHubAiMessage>) {
    // An empty question is allowed. The hint says a blank field asks for a reading of the whole
    // text.
    val field = EditText(this).apply { hint = "输入问题，留空则精读全文" }
    val form = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        addView(field)
        // The field is read when 提问 is pressed, not when the form is built.
        addView(actionButton("提问") { askTopHubAi(item, messages, field.text.toString()) })
    }
    // messages is the same list askTopHubAi appends to, so a redraw shows the whole conversation.
    // Role "assistant" is labelled as an AI answer, and any other role as the user's question.
    val rows = messages.mapIndexed { index, message ->
        AccessibleRow("message_$index", message.content, subtitle = if (message.role == "assistant") "AI回答" else "我的问题", readOnly = true)
    }.ifEmpty { listOf(AccessibleRow("hint", "就这条热点向AI提问，会先报价，确认后扣费。", readOnly = true)) }
    // Every row is read-only, so opening a row does nothing.
    showRows("AI精读：${item.title}", rows, form, onOpen = { _, _ -> })
}

/** A quote first (dry run); TopHubAiPolicy decides whether to run, to ask, or to refuse. */
private fun NativeListActivity.askTopHubAi(item: TopHubItem, messages: MutableList<TopHubAiMessage>, question: String) {
    // The context is built from the earlier messages, before this question is added.
    val context = TopHubAiPolicy.context(messages)
    // page captures the renderer of this conversation, so the answer redraws only if that page is
    // still on screen.
    val page = currentRenderer
    // run holds the charged call. It is invoked only after the policy decision below.
    val run = {
        showInlineStatus("正在生成AI精读，请稍候。")
        lifecycleScope.launch {
            when (val result = viewModel.topHubAi(item, question, context, dryRun = false, confirmCharge = true)) {
                is AppResult.Success -> {
                    // The question and answer are appended only on success, so a failed call
                    // leaves the conversation as it was. A blank question is recorded as 精读全文.
                    messages += TopHubAiMessage("user", question.ifBlank { "精读全文" })
                    // Each reference becomes its own line after the answer, so an answer with two
                    // references gives three lines.
                    messages += TopHubAiMessage("assistant", (listOf(result.value.answer) +
                        result.value.references.map { "参考：${it.title}，${it.siteName}，${it.url}" }).joinToString("\n"))
                    // The identity check (===) redraws only if the same renderer is current. After
                    // navigating away the messages are kept, but nothing is drawn.
                    if (currentRenderer === page) page?.invoke()
                }
                is AppResult.Error -> showMessage(result.message)
            }
        }
    }
    // The status line shows while the quote request runs.
    showInlineStatus("正在获取AI精读报价。")
    lifecycleScope.launch {
        // The quote is a dry run: dryRun true, confirmCharge false.
        when (val preview = viewModel.topHubAi(item, question, context, dryRun = true, confirmCharge = false)) {
            is AppResult.Error -> showMessage(preview.message)
            is AppResult.Success -> when (TopHubAiPolicy.previewAction(preview.value)) {
                // Execute runs the charged call without asking.
                TopHubAiPreviewAction.Execute -> run()
                // Confirm shows the price first. 取消 in confirmCharge leaves the call unrun.
                TopHubAiPreviewAction.Confirm ->
                    confirmCharge("AI精读需要${coins(preview.value.billing.displayCoins)}金币，是否继续？") { run() }
                // InvalidBilling never reaches the charged call.
                TopHubAiPreviewAction.InvalidBilling -> showMessage("AI精读计费信息异常，请稍后重试。")
            }
        }
    }
}

/** 中国科普 (members): the five columns, a column's pages, then an article or a video. */
private fun NativeListActivity.showChinaScienceCategories(): Unit = loadPage("正在加载中国科普", { viewModel.chinaScienceCategories() }) { categories ->
    listPage("中国科普", categories.map { AccessibleRow(it.code, it.name, subtitle = if (it.contentType == "video") "视频" else "文章") }) { row ->
        navigate { showChinaScienceList(row.title, row.id, 1) }
    }
}

/**
 * detailKey is the row id and is passed to chinaScienceDetail. The subtitle joins date, author and
 * summary, skipping blank parts.
 */
private fun NativeListActivity.showChinaScienceList(title: String, category: String, page: Int): Unit =
    loadPaged(title, page, { viewModel.chinaScienceList(category, page) }, { showChinaScienceList(title, category, it) }) { result ->
        val rows = result.items.map { AccessibleRow(it.detailKey, it.title, subtitle = listOf(it.publishedAt, it.author, it.summary).joinText()) }
        pagedList(title, page, rows, PaginationRules.showPrevious(page), result.hasNext, { showChinaScienceList(title, category, it) }) { row ->
            navigate { showChinaScienceDetail(row.id) }
        }
    }

/** The reader text; a video adds 播放/暂停/停止 (released when the page goes). Both offer 收藏. */
internal fun NativeListActivity.showChinaScienceDetail(detailKey: String): Unit =
    loadPage("正在打开中国科普内容", { viewModel.chinaScienceDetail(detailKey) }) { detail ->
        val video = detail.contentType == "video"
        // The buttons sit side by side in this layout, which becomes the reader's footer.
        val actions = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        if (video) {
            // There is one player per detail page, and its status text goes to the inline status
            // line.
            val player = ChinaScienceVideoController(this) { showInlineStatus(it) }
            // play receives detail.mediaUrl each time the button is pressed.
            actions.addView(actionButton("播放") { player.play(detail.mediaUrl) })
            actions.addView(actionButton("暂停") { player.pause() })
            actions.addView(actionButton("停止") { player.stop() })
            // The player is released when the footer leaves the window, which happens once the
            // page is replaced.
            actions.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) = Unit
                override fun onViewDetachedFromWindow(view: View) = player.release()
            })
        }
        // A Ref holds the button, so the click lambda can pass the very button it belongs to into
        // handleChinaScienceDetailFavorite.
        val favorite = Ref.ObjectRef<Button>()
        favorite.element = actionButton("收藏") {
            lifecycleScope.launch {
                // Videos and articles use different favorite handlers. Both run in lifecycleScope.
                if (video) handleChinaScienceVideoFavorite(detail) else handleChinaScienceDetailFavorite(detail, favorite)
            }
        }
        actions.addView(favorite.element)
        // Duration shows only for a video with positive seconds; 125 becomes 2分5秒. Null or blank
        // values are dropped by showReader.
        showReader(
            detail.title,
            listOf(
                "栏目：" to detail.categoryName,
                "作者：" to detail.author,
                "发布时间：" to detail.publishedAt,
                "时长：" to detail.durationSeconds.takeIf { video && it > 0 }?.let { "${it / 60}分${it % 60}秒" },
                "视频：" to detail.mediaMessage,
            ),
            detail.readerText,
            emptyList(),
            actions,
        )
    }

/** Asks before a charge; 取消 leaves it unpaid. */
private fun NativeListActivity.confirmCharge(message: String, onConfirm: () -> Unit) {
    // Only 确认 runs onConfirm. 取消 reports that nothing was charged, and dismissing the dialog any
    // other way does neither.
    AlertDialog.Builder(this)
        .setTitle("确认扣费")
        .setMessage(message)
        .setPositiveButton("确认") { _, _ -> onConfirm() }
        .setNegativeButton("取消") { _, _ -> showMessage("已取消，未扣费。") }
        .show()
}

/** 2.0 reads 2, 1.5 reads 1.5. */
private fun coins(value: Double): String = value.toBigDecimal().stripTrailingZeros().toPlainString()

/**
 * An article to read: its details, then each paragraph as a row, then its links (the original
 * first), each opening in the browser. The footer holds the page's actions.
 */
private fun NativeListActivity.showReader(
    title: String,
    details: List<Pair<String, String?>>,
    body: String,
    links: List<Pair<String, String>>,
    footer: View? = null,
) {
    // Links with blank URLs are dropped before numbering, so link_n indexes shownLinks, not links.
    val shownLinks = links.filter { it.second.isNotBlank() }
    // Detail pairs with a null or blank value are skipped. The body is split into lines, each line
    // is trimmed and empty ones are dropped, so "a\n\n b" gives rows "a" and "b". If nothing is
    // left, one 暂无正文。 row is shown.
    val rows = details.filter { !it.second.isNullOrBlank() }.map { AccessibleRow("detail", it.first + it.second, readOnly = true) } +
        body.lines().map { it.trim() }.filter { it.isNotEmpty() }.ifEmpty { listOf("暂无正文。") }
            .mapIndexed { index, text -> AccessibleRow("body_$index", text, readOnly = true) } +
        shownLinks.mapIndexed { index, (label, url) -> AccessibleRow("link_$index", label, subtitle = url) }
    // Only link rows open anything. Ids such as "body_3" or "detail" parse to no index, and
    // getOrNull(-1) returns null.
    showRows(title, rows, footer, onOpen = { row, _ ->
        val url = shownLinks.getOrNull(row.id.removePrefix("link_").toIntOrNull() ?: -1)?.second
        if (url != null) {
            // If no app handles the VIEW intent, the failure is caught and a message is shown in
            // its place.
            runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                .onFailure { showMessage("没有可以打开链接的应用。") }
        }
    })
}

/**
 * Pairs the label 打开原文 with the url.
 */
private fun original(url: String) = listOf("打开原文" to url)

/**
 * A newline is added after each closing </p> and each <br> tag, in any case, before parsing.
 * wholeText then keeps those breaks, and showReader splits on them into rows.
 */
private fun htmlText(html: String): String =
    Jsoup.parse(html.replace(Regex("(?i)</p\\s*>|<br\\s*/?>"), "$0\n")).body().wholeText().trim()

/**
 * Blank parts are dropped and the rest are joined with a Chinese comma.
 */
private fun List<String>.joinText(): String = filter { it.isNotBlank() }.joinToString("，")
