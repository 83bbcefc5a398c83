/*
 * Draws the 云收藏 pages and routes from a favorite to its screen. Each page loads through viewModel
 * in loadPage and gets its rows from FavoriteItemsBuilder; showFavoriteRows maps each row id back
 * to its FavoriteItem, so opening a row calls openFavorite and the secondary action offers edit or
 * delete. currentFavoriteGroup records the group on screen, and pendingFavoriteFocusId is applied
 * once after a list is drawn. The web catalog and list rows add favorites through dialogs or
 * addFavoriteFromRow, and openByKind dispatches on kind, then source, falling back to the web
 * page.
 */
package cn.syvinia.app.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.AimangThread
import cn.syvinia.app.model.BaoyiThread
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.RadioStation
import cn.syvinia.app.model.TatansThread
import cn.syvinia.app.model.TvChannel
import cn.syvinia.app.model.ZhengduThread
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.FavoriteTagPolicy
import cn.syvinia.app.repository.PromptLibraryTextFormatter
import cn.syvinia.app.storage.FavoriteGroups
import kotlinx.coroutines.launch

/**
 * 云收藏: 我的收藏 (by tag), 上网导航 and 添加收藏. Local favorites of the older store move to
 * the cloud first. A favorite row opens where its kind leads; its secondary action edits or removes it.
 */
internal fun NativeListActivity.showFavoritesHome() {
    // Set inside the load lambda and read by the render lambda, which runs after it.
    var migrated = 0
    loadPage("正在加载云收藏，请稍候。", {
        // A failed migration counts as 0 and does not stop the favorites from loading.
        migrated = (viewModel.migrateLegacyFavorites() as? AppResult.Success)?.value ?: 0
        viewModel.favorites(FavoriteGroups.ALL)
    }) { favorites ->
        showRows("云收藏", FavoriteItemsBuilder.buildHome(favorites), onOpen = { row, _ ->
            when (row.id) {
                // Home row ids are the group constants, so they are matched directly.
                FavoriteGroups.MY -> navigate { showFavoriteTagHome() }
                FavoriteGroups.WEBSITE_NAVIGATION -> navigate { showWebNavigation() }
                FavoriteGroups.ADD -> showAddFavoriteDialog()
            }
        })
        // The migration count is shown only when something moved, after the rows are drawn.
        if (migrated > 0) showInlineStatus("已将${migrated}条本地收藏迁入云收藏。")
    }
}

/** The tags in use, all and untagged; with no tags at all, the list of every favorite. */
private fun NativeListActivity.showFavoriteTagHome() {
    // The tag home sets currentFavoriteGroup to ALL, like the full list.
    loadPage("正在加载我的收藏，请稍候。", { viewModel.favorites(FavoriteGroups.ALL) }) { favorites ->
        currentFavoriteGroup = FavoriteGroups.ALL
        // Rows that are not favorites are tag or group rows whose id is the group to list; the
        // empty row opens nothing.
        showFavoriteRows("我的收藏", favorites, FavoriteItemsBuilder.buildTagHome(favorites)) { row ->
            if (row.id != "empty") navigate { showFavoriteList(row.id) }
        }
    }
}

private fun NativeListActivity.showFavoriteList(group: String) {
    // The loaded list goes through renderFavoriteList, which can also be called directly with
    // favorites already in hand.
    loadPage("正在加载收藏，请稍候。", { viewModel.favorites(group) }) { renderFavoriteList(group, it) }
}

/** The favorites of [group] (already filtered to it); the status line and pendingFavoriteFocusId are kept. */
internal fun NativeListActivity.renderFavoriteList(group: String, favorites: List<FavoriteItem>) {
    currentFavoriteGroup = group
    // A tag group is titled by its tag: TAG_PREFIX followed by 工作 gives the title 工作; other groups
    // take their title from FavoriteItemsBuilder.
    val title = if (group.startsWith(FavoriteGroups.TAG_PREFIX)) group.removePrefix(FavoriteGroups.TAG_PREFIX) else FavoriteItemsBuilder.titleForGroup(group)
    // keepingStatus keeps the status line across the redraw; rows that are not favorites open
    // nothing here.
    keepingStatus { showFavoriteRows(title, favorites, FavoriteItemsBuilder.buildList(favorites, group)) {} }
}

private fun NativeListActivity.showFavoriteRows(title: String, favorites: List<FavoriteItem>, rows: List<AccessibleRow>, openOther: (AccessibleRow) -> Unit) {
    // Keyed by FavoriteItemsBuilder.rowId so a row id finds its item; with duplicate ids the last
    // item wins.
    val byRow = favorites.associateBy(FavoriteItemsBuilder::rowId)
    // A favorite row opens the favorite and any other row goes to openOther; onFavorite returns
    // true only when the row was a favorite and the actions dialog opened.
    showRows(
        title,
        rows,
        onOpen = { row, _ -> byRow[row.id]?.let(::openFavorite) ?: openOther(row) },
        onFavorite = { row, _ -> byRow[row.id]?.let { showFavoriteActions(it, rows.indexOf(row)) } != null },
    )
    // The pending focus is applied once and cleared so another draw does not move focus again.
    pendingFavoriteFocusId?.let(::focusRow)
    pendingFavoriteFocusId = null
}

private fun NativeListActivity.showFavoriteActions(item: FavoriteItem, index: Int) {
    // Item 0 edits; item 1 removes through a coroutine, passing the row's position as found by
    // indexOf.
    AlertDialog.Builder(this)
        .setTitle(item.title.ifBlank { "收藏" })
        .setItems(arrayOf("编辑收藏", "删除收藏")) { _, which ->
            if (which == 0) showFavoriteEditDialog(item) else lifecycleScope.launch { confirmRemoveFavorite(item, index) }
        }
        .setNegativeButton("取消", null)
        .show()
}

/** Name and tags; the address only where the source lets it change (FavoriteTagPolicy.canEditUrl). */
private fun NativeListActivity.showFavoriteEditDialog(item: FavoriteItem) {
    val title = forumField("名称", item.title)
    // When the source cannot change its address the field is hidden, yet its text, the unchanged
    // url, is still passed on.
    val url = forumField("网址", item.url).apply { visibility = if (FavoriteTagPolicy.canEditUrl(item.source)) View.VISIBLE else View.GONE }
    // Tags are shown joined by a full-width comma and normalized with
    // FavoriteTagPolicy.normalizeText on save.
    val tags = forumField("标签，用逗号分隔，最多3个", item.tags.joinToString("，"))
    forumDialog("编辑收藏", listOf(title, url, tags), "保存") { dialog, _ ->
        submitFavoriteEdit(item, title.text.toString(), url.text.toString(), FavoriteTagPolicy.normalizeText(tags.text.toString()), dialog)
    }
}

private fun NativeListActivity.showAddFavoriteDialog() {
    val name = forumField("名称")
    val url = forumField("网址")
    forumDialog("添加收藏", listOf(name, url), "保存") { dialog, _ ->
        val address = url.text.toString().trim()
        // Kind and source are both manual-url and the id is the address itself, so openByKind
        // opens it through its fallback web branch.
        addFavoriteFromDialog(FavoriteItem("manual-url", "manual-url", address, name.text.toString().trim(), url = address), dialog)
    }
}

/** 上网导航: the enabled sites under their categories, in catalog order; a site opens, or is saved with tags. */
private fun NativeListActivity.showWebNavigation() {
    // Disabled categories and sites are dropped; each category gives a header row followed by its
    // sites, each list sorted by its comparator.
    loadPage("正在加载上网导航，请稍候。", { viewModel.webNavigation() }) { catalog ->
        val sites = mutableMapOf<String, FavoriteItem>()
        val rows = catalog.categories.filter { it.enabled }.sortedWith(WebsiteCategoryComparator()).flatMap { category ->
            listOf(AccessibleRow("category-${category.id}", category.name, isHeader = true, readOnly = true)) +
                category.items.filter { it.enabled }.sortedWith(WebsiteCategorySortComparator()).map { site ->
                    sites["site-${site.id}"] = FavoriteItem("web-nav", "web-nav", site.id, site.name, category.name, site.url)
                    AccessibleRow("site-${site.id}", site.name, site.url, collectLabel = "加入收藏")
                }
        }
        // Headers are not in sites, so opening or collecting them does nothing and onFavorite
        // returns false.
        showRows(
            "上网导航",
            rows,
            onOpen = { row, _ -> sites[row.id]?.let { if (!openUtilityWeb(it.url, it.title)) showMessage("无法打开该网址。") } },
            onFavorite = { row, view -> sites[row.id]?.let { showFavoriteTagsDialog(it, view) } != null },
        )
    }
}

private fun NativeListActivity.showFavoriteTagsDialog(site: FavoriteItem, view: View) {
    lifecycleScope.launch {
        // Known tags are fetched first; on an error the list is empty and the hint line is left
        // out.
        val known = (viewModel.favoriteTags() as? AppResult.Success)?.value.orEmpty()
        val tags = forumField("标签，用逗号分隔，最多3个")
        val views = listOfNotNull(statusText("已有标签：${known.joinToString("、")}").takeIf { known.isNotEmpty() }, tags)
        forumDialog("收藏${site.title}", views, "收藏") { dialog, _ -> submitFavoriteTags(site, tags, dialog, view) }
    }
}

/** The 云收藏 secondary action of a list row: saves [item], says so and gives focus back to the row. */
internal fun NativeListActivity.addFavoriteFromRow(item: FavoriteItem, view: View) {
    // The save status is shown, then focus goes back to the row's view on its next post, after the
    // status update.
    lifecycleScope.launch {
        when (val result = viewModel.addFavorite(item)) {
            is AppResult.Success -> showInlineStatus("收藏已保存")
            is AppResult.Error -> showInlineStatus(result.message)
        }
        view.post { restoreAccessibilityFocus(view) }
    }
}

private fun NativeListActivity.openFavorite(item: FavoriteItem) {
    // The open is recorded before routing.
    viewModel.markFavoriteOpened(item)
    openByKind(item)
}

/**
 * Opens [item] in its screen, by the kind and source FavoriteCloudMapper restores (a favorite, or a
 * 聚合搜索 result put as one, whose [station] or [channel] plays as given); a site in the web page.
 */
internal fun NativeListActivity.openByKind(item: FavoriteItem, station: RadioStation? = null, channel: TvChannel? = null) {
    // kind picks the screen, and for articles source picks the site; the stored id is passed as
    // is, except for tutorials, which need a number and open nothing when the id is not one.
    val id = item.id
    when (item.kind) {
        "article" -> when (item.source) {
            "zgmx" -> navigate { showZgmxDetail(id) }
            "nvdacn" -> navigate { showNvdacnDetail(id) }
            "sina-news" -> navigate { showSinaNewsDetail(id) }
            "zol-news" -> navigate { showZolNewsDetail(id) }
            "pengpai-news" -> navigate { showPengpaiNewsDetail(id) }
            "ithome" -> navigate { showIthomeDetail(id) }
            "china-science" -> navigate { showChinaScienceDetail(id) }
            "syvinia-tutorial" -> id.toIntOrNull()?.let { navigate { showTutorialDetail(it) } }
            else -> navigate { showArticleDetail(id, false) }
        }
        "audio" -> navigate { showArticleDetail(id, true) }
        "voicebus-program" -> navigate { showVoiceBusProgram(id) }
        "resource" -> navigate { showResourceDetail(id) }
        "job" -> navigate { showJobDetail(id) }
        "stock" -> lookUpStock(id)
        "prompt" -> PromptLibraryRowsBuilder.toUserItem(item)?.let {
            // A prompt is rebuilt from the item; a null conversion opens nothing, and a blank
            // title falls back to 我的提示词.
            navigate { showUtilityText(it.title.ifBlank { "我的提示词" }, PromptLibraryTextFormatter.userDetail(it)) }
        }
        "radio-station" -> station?.let { navigate { showRadioStation(it) } } ?: lifecycleScope.launch {
            // Without a station given, the favorite is resolved through the view model first; an
            // error is shown as a message.
            when (val result = viewModel.openRadioFavorite(item)) {
                is AppResult.Success -> navigate { showRadioStation(result.value) }
                is AppResult.Error -> showMessage(result.message)
            }
        }
        "tv-channel" -> channel?.let { navigate { showTvChannel(it) } } ?: lifecycleScope.launch {
            // The same holds for TV: a given channel plays at once, otherwise it is looked up and
            // an error is shown.
            when (val result = viewModel.openTvFavorite(item)) {
                is AppResult.Success -> navigate { showTvChannel(result.value) }
                is AppResult.Error -> showMessage(result.message)
            }
        }
        "zhengdu-thread" -> navigate { showZhengduThreadDetail(ZhengduThread(id, subject = item.title, forumName = item.subtitle), 1, true) }
        "baoyi-thread" -> navigate { showBaoyiThread(BaoyiThread(id, item.title, sectionName = item.subtitle), 1, true) }
        "aimang-thread" -> navigate { showAimangThread(AimangThread(id, title = item.title, forumName = item.subtitle), 1, true) }
        "tatans-thread" -> navigate { showTatansThread(TatansThread(id, item.title, item.subtitle), true) }
        "dmq-thread" -> navigate { showDmqThread(TatansThread(id, item.title, item.subtitle), 1, true) }
        else -> if (!openUtilityWeb(item.url, item.title)) showMessage("暂时无法打开这条收藏。")
    }
}
