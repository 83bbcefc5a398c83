/*
 * Builds the aggregate search page from globalSearchState and draws it again after every query.
 * globalSearchParents turns the cached source catalog into groups for the two selectors.
 * showGlobalSearchHome wires those selectors, a keyword field, the result rows and the status
 * line. runGlobalSearch stores each outcome back into globalSearchState before redrawing, so the
 * views keep nothing between searches. The two selector listeners, the search button and
 * renderGlobalSearchHomeUpdateSourceSelector share one selected-source ref and one updating flag.
 * openGlobalSearchItem sends a chosen result to a video screen, an image detail page, a web view,
 * a text page or an in-app screen taken from globalSearchKinds.
 */
package cn.syvinia.app.ui

import android.content.Intent
import android.widget.Spinner
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.GlobalSearchItem
import cn.syvinia.app.model.GlobalSearchPage
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.GlobalSearchCatalogSource
import cn.syvinia.app.repository.GlobalSearchDestination
import cn.syvinia.app.repository.GlobalSearchRouter
import cn.syvinia.app.repository.GlobalSearchSource
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/** The 聚合搜索 page: the group and source picked, the keywords and the last result or failure. */
data class GlobalSearchState(
    val parentCode: String = "",
    val source: GlobalSearchSource = GlobalSearchSource.ARTICLE,
    val query: String = "",
    val result: AppResult<GlobalSearchPage>? = null,
)

/** The groups of the source catalog with the sources this user may search, then the standalone ones. */
private fun NativeListActivity.globalSearchParents(): List<NativeListActivity.GlobalSearchParentOption> {
    /**
     * With no cached catalog the selectors get no groups; nothing is fetched here.
     */
    val catalog = viewModel.cachedGlobalSearchCatalog() ?: return emptyList()
    /**
     * What is visible depends on login, so a source the catalog enables can still be left out.
     */
    val visible = GlobalSearchSource.visible(viewModel.isLoggedIn)
    /**
     * Keeps enabled catalog entries whose code fromCode knows and that are visible, in catalog
     * order.
     */
    fun sources(codes: List<GlobalSearchCatalogSource>) =
        codes.filter { it.isEnabled }.mapNotNull { GlobalSearchSource.fromCode(it.code) }.filter { it in visible }
    val groups = catalog.groups.map { NativeListActivity.GlobalSearchParentOption(it.code, it.label, sources(it.children)) }
    /**
     * Each standalone source becomes a group with itself as the only child, so both selectors
     * treat it like any other group.
     */
    val standalone = catalog.standalone.map { NativeListActivity.GlobalSearchParentOption(it.code, it.label, sources(listOf(it))) }
    /**
     * Groups left with no searchable source are dropped, so every group shown has at least one
     * child; children.first() in renderGlobalSearchHomeUpdateSourceSelector relies on this.
     */
    return (groups + standalone).filter { it.children.isNotEmpty() }
}

/**
 * Every view is built again from globalSearchState on each call, and runGlobalSearch calls this
 * after each result arrives.
 */
internal fun NativeListActivity.showGlobalSearchHome() {
    val parents = globalSearchParents()
    val state = globalSearchState
    // The ref holders let the listeners, the button and the selector update read and change the
    // same source and flag.
    val selectedSource = Ref.ObjectRef<GlobalSearchSource>()
    selectedSource.element = state.source
    val updatingSelectors = Ref.BooleanRef()
    // Uses the first group that holds the stored source; when none does, indexOfFirst gives -1 and
    // coerceAtLeast(0) turns it into the first group.
    val parentIndex = parents.indexOfFirst { state.source in it.children }.coerceAtLeast(0)
    val parentSelector = utilitySpinner("搜索分类", parents.map { it.label }, parentIndex)
    // Starts with no choices; the call below fills it from the chosen group.
    val sourceSelector = utilitySpinner("搜索来源", emptyList(), 0)
    // The source choices are filled before any listener is attached, and this call also writes
    // parentCode and source into globalSearchState.
    renderGlobalSearchHomeUpdateSourceSelector(parents, updatingSelectors, sourceSelector, this, selectedSource, parentIndex)
    // The category selector's listener gets the groups, the flag, the source selector and the
    // shared source.
    parentSelector.onItemSelectedListener =
        GlobalSearchSourceSelectedListener(parents, updatingSelectors, sourceSelector, this, selectedSource)
    // The source selector's listener gets the flag, the groups, the category selector and the
    // shared source.
    sourceSelector.onItemSelectedListener =
        GlobalSearchParentSelectedListener(updatingSelectors, parents, parentSelector, selectedSource, this)
    val input = formField("输入搜索关键词", state.query)
    // The search reads the source from the shared ref, not from globalSearchState, and always asks
    // for page 1; when the ref is empty the click does nothing.
    val search = actionButton("搜索") { runGlobalSearch(selectedSource.element ?: return@actionButton, input.text.toString(), 1) }

    // Only a successful result has a page; the paging rows and the item lookup below both need it.
    val page = (state.result as? AppResult.Success)?.value
    // Row ids come from resultRowId(source, id); a blank id falls back to the item's position, so
    // the third item with a blank id uses "2". Items that share an id collapse in toMap, and the
    // last one wins.
    val items = page?.let { result ->
        result.items.mapIndexed { index, item ->
            GlobalSearchRowsBuilder.resultRowId(result.source, item.id.ifBlank { index.toString() }) to item
        }.toMap()
    }.orEmpty()
    // An error shows the failure rows of the stored source; before any search the page has no
    // rows.
    val rows = when (val result = state.result) {
        is AppResult.Success -> GlobalSearchRowsBuilder.sourceRows(result.value)
        is AppResult.Error -> GlobalSearchRowsBuilder.failureRows(state.source)
        null -> emptyList()
    }
    showRows("聚合搜索", rows, column(parentSelector, sourceSelector, input, search), onOpen = { row, _ ->
        when {
            // Paging reuses the shown result's source and the stored keywords, so Previous from
            // page 3 asks for page 2.
            row.id == GlobalSearchRowsBuilder.PREVIOUS_ID && page != null -> runGlobalSearch(page.source, state.query, page.page - 1)
            // Next from page 3 asks for page 4 in the same way.
            row.id == GlobalSearchRowsBuilder.NEXT_ID && page != null -> runGlobalSearch(page.source, state.query, page.page + 1)
            else -> GlobalSearchRowsBuilder.sourceFromRetryRow(row.id)?.let { runGlobalSearch(it, state.query, 1) }
                ?: items[row.id]?.let { openGlobalSearchItem(it, page?.page ?: 1) }
        }
    })
    // Shows the page and total on success, plus the daily usage when the server sends it;
    // otherwise the error message, or a hint before any search.
    showInlineStatus(
        when (val result = state.result) {
            is AppResult.Success -> buildString {
                append("第${result.value.page}页，共${result.value.total}条结果。")
                result.value.usage?.let { append("今日已用${it.used}次，剩余${it.remaining}次。") }
            }
            is AppResult.Error -> result.message
            null -> "请选择搜索分类和来源，输入关键词后搜索。"
        },
    )
}

/**
 * Fills the source selector with the sources of the group at [selectedIndex], keeping the source
 * picked before when that group holds it, else its first one.
 */
internal fun renderGlobalSearchHomeUpdateSourceSelector(
    parents: List<NativeListActivity.GlobalSearchParentOption>,
    updatingSelectors: Ref.BooleanRef,
    sourceSelector: Spinner,
    activity: NativeListActivity,
    selectedSource: Ref.ObjectRef<GlobalSearchSource>,
    selectedIndex: Int,
) {
    // An index outside the list, for example when there are no groups at all, leaves the selector
    // and the state untouched.
    val parent = parents.getOrNull(selectedIndex) ?: return
    // Keeps the shared source when the new group holds it, otherwise takes the group's first
    // child.
    val child = parent.children.firstOrNull { it == selectedSource.element } ?: parent.children.first()
    // The flag is true only around the two calls that change the source selector's choices and
    // selection; both listeners hold the same ref.
    updatingSelectors.element = true
    sourceSelector.setUtilityChoices(parent.children.map { it.label })
    sourceSelector.setSelection(parent.children.indexOf(child))
    updatingSelectors.element = false
    selectedSource.element = child
    // Writing the choice back to state lets the redraw after a search start from it.
    activity.globalSearchState = activity.globalSearchState.copy(parentCode = parent.code, source = child)
}

/**
 * The waiting text stays until the result arrives; the coroutine runs in lifecycleScope, so it
 * ends with the activity.
 */
private fun NativeListActivity.runGlobalSearch(source: GlobalSearchSource, query: String, page: Int) {
    showInlineStatus("正在搜索，请稍候。")
    lifecycleScope.launch {
        val result = viewModel.globalSearchSource(source, query, page)
        // The searched source and query are stored with the result, so paging and retry rows use
        // them even if the selectors have changed since.
        globalSearchState = globalSearchState.copy(source = source, query = query, result = result)
        showGlobalSearchHome()
    }
}

/** Opens a result where GlobalSearchRouter sends it. */
private fun NativeListActivity.openGlobalSearchItem(item: GlobalSearchItem, page: Int) {
    // The route supplies the destination, id, title, url and the other fields used below.
    val route = GlobalSearchRouter.route(item)
    when (route.destination) {
        GlobalSearchDestination.BILIBILI_VIDEO -> startActivity(
            Intent(this, BilibiliVideoActivity::class.java)
                .putExtra(BilibiliVideoActivity.EXTRA_BVID, route.id)
                .putExtra(BilibiliVideoActivity.EXTRA_TITLE, route.title),
        )
        GlobalSearchDestination.BING_IMAGE -> startActivity(BingImageDetailActivity.intent(this, item, route.id))
        // A search-engine-web result from the WECHAT source has its address resolved first; every
        // other source opens route.url directly.
        GlobalSearchDestination.SEARCH_ENGINE_WEB -> if (item.source == GlobalSearchSource.WECHAT) {
            // WeChat results carry no address: the article's is asked for by item id.
            showInlineStatus("正在打开微信文章，请稍候。")
            lifecycleScope.launch {
                // The resolve call gets the stored query and the page the result was on, along
                // with route.id.
                when (val url = viewModel.resolveWechatArticle(globalSearchState.query, page, route.id)) {
                    is AppResult.Success -> {
                        // Clears the waiting text without announcing it.
                        showInlineStatus("", announce = false)
                        openUtilityWeb(url.value, route.title)
                    }
                    is AppResult.Error -> showMessage(url.message)
                }
            }
        } else {
            openGlobalSearchWeb(route.url, route.title)
        }
        // An aggregate result opens as text: its content, then a source line when a domain is
        // given. Only when both are blank does the title stand in, so an empty content with domain
        // x.com gives "\n来源：x.com".
        GlobalSearchDestination.AGGREGATE -> navigate {
            val text = listOf(route.content, route.sourceDomain.takeIf { it.isNotBlank() }?.let { "来源：$it" }.orEmpty())
                .joinToString("\n")
                .ifBlank { route.title }
            // The open-web action is offered only for a URL that ToolWebViewPolicy allows.
            val open = listOf(AccessibleRow("global_open_web", "打开原网页")).filter { ToolWebViewPolicy.isAllowedUrl(route.url) }
            showUtilityText(route.title, text, actions = open) { openUtilityWeb(route.url, route.title) }
        }
        else -> globalSearchKinds[route.destination]?.let { (kind, source) ->
            openByKind(FavoriteItem(kind, source, route.id, route.title), route.radioStation, route.tvChannel)
        } ?: openGlobalSearchWeb(route.url, route.title)
    }
}

/** The favorite kind and source (openByKind) of each destination that opens in the app's own screen. */
private val globalSearchKinds = mapOf(
    GlobalSearchDestination.ARTICLE to ("article" to "syvinia"), GlobalSearchDestination.AUDIO to ("audio" to ""),
    GlobalSearchDestination.JOB to ("job" to ""), GlobalSearchDestination.RESOURCE to ("resource" to ""),
    GlobalSearchDestination.SINA_NEWS to ("article" to "sina-news"), GlobalSearchDestination.ZOL_NEWS to ("article" to "zol-news"),
    GlobalSearchDestination.PENGPAI_NEWS to ("article" to "pengpai-news"), GlobalSearchDestination.ITHOME to ("article" to "ithome"),
    GlobalSearchDestination.ZGMX to ("article" to "zgmx"), GlobalSearchDestination.VOICE_BUS to ("voicebus-program" to ""),
    GlobalSearchDestination.RADIO to ("radio-station" to ""), GlobalSearchDestination.TV to ("tv-channel" to ""),
    GlobalSearchDestination.ZHENGDU to ("zhengdu-thread" to ""), GlobalSearchDestination.BAOYI to ("baoyi-thread" to ""),
    GlobalSearchDestination.AIMANG to ("aimang-thread" to ""), GlobalSearchDestination.TATANS to ("tatans-thread" to ""),
    GlobalSearchDestination.DMQ to ("dmq-thread" to ""),
)

/**
 * Also the fallback for any destination that globalSearchKinds does not list.
 */
private fun NativeListActivity.openGlobalSearchWeb(url: String, title: String) {
    if (!openUtilityWeb(url, title)) showMessage("该结果暂时无法打开。")
}
