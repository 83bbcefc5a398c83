/*
 * Builds the resource screens: the main and category lists, the detail page, 我的资源, and the publish
 * and edit form. It also holds page helpers the job and tutorial screens reuse, namely text-block
 * pages, form fields, radio groups, and confirm and result dialogs. Each screen loads through
 * loadPage with a view-model call and draws in its callback. navigate pushes a page, while
 * replacePage swaps the current one, which is how paging moves. Paid steps, such as buying a
 * download or 置顶, go through confirmThen first. submitResourceForm reads its fields by position,
 * so the order of the form's fields is part of its contract.
 */
package cn.syvinia.app.ui

import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.ResourceDetail
import cn.syvinia.app.model.ResourceDraft
import cn.syvinia.app.model.TopSettings
import cn.syvinia.app.playback.PlaybackConnection
import cn.syvinia.app.playback.PlaybackRequest
import cn.syvinia.app.playback.PlaybackSource
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.ResourceResponseParser
import kotlinx.coroutines.launch

// 资源荟萃 and the page helpers of this area's screens.

/** The articles.asp subcategories (cll) of the two resource lists. */
internal const val RESOURCE_OFFICIAL_CLL = 1
/**
 * Both values go to viewModel.resourceList as cll and pick the list title; null means the main
 * list.
 */
internal const val RESOURCE_MEMBER_SHARE_CLL = 2

/** The download channels the resource form offers. */
private val RESOURCE_CHANNELS = listOf("百度网盘", "夸克网盘", "阿里云盘", "蓝奏云", "其他")

/** A page of read-only text blocks with the given views (buttons, fields) below them. */
internal fun NativeListActivity.showBlocks(title: String, blocks: List<String>, vararg views: View) {
    // Rows get the ids block_0, block_1 and so on in order; the open handler does nothing because
    // the rows are read-only.
    showRows(
        title,
        blocks.mapIndexed { index, text -> AccessibleRow("block_$index", text, readOnly = true) },
        footer = column(*views),
        onOpen = { _, _ -> },
    )
}


internal fun NativeListActivity.formField(hint: String, text: String = "", multiLine: Boolean = false): EditText =
    EditText(this).apply {
        this.hint = hint
        // The hint doubles as the content description, so a screen reader still names the field
        // once text hides the hint.
        contentDescription = hint
        setText(text)
        // Without the multi-line flag, the or adds 0 and the field stays single-line text.
        inputType = InputType.TYPE_CLASS_TEXT or if (multiLine) InputType.TYPE_TEXT_FLAG_MULTI_LINE else 0
    }

internal fun NativeListActivity.radioGroup(labels: List<String>, ids: List<Int>, checkedId: Int): RadioGroup =
    RadioGroup(this).apply {
        // zip stops at the shorter list, so extra labels or ids are dropped. Each button's view id
        // is its given id, which is what check and the selectors work with.
        labels.zip(ids).forEach { (label, id) -> addView(RadioButton(this@radioGroup).apply { text = label; this.id = id }) }
        // An id not in the list leaves nothing checked; the resource form passes 0 for a blank
        // channel and gets exactly that.
        if (checkedId in ids) check(checkedId)
    }

/** Asks before a paid or destructive step; [onConfirm] runs in a coroutine after 确定. */
internal fun NativeListActivity.confirmThen(title: String, message: String, onConfirm: suspend () -> Unit) {
    // Running on lifecycleScope cancels the confirmed work if the activity is destroyed.
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("确定") { _, _ -> lifecycleScope.launch { onConfirm() } }
        .setNegativeButton("取消", null)
        .show()
}

/** A result the page after it must not hide: read out in a dialog. */
internal fun NativeListActivity.showResultDialog(message: String) {
    AlertDialog.Builder(this).setMessage(message).setPositiveButton("确定", null).show()
}

internal fun NativeListActivity.showResourceHome() {
    // The home is the main list, cll null, at page 1.
    showResourceList(null, 1)
}

private fun NativeListActivity.showResourceList(cll: Int?, page: Int) {
    val title = when (cll) {
        RESOURCE_OFFICIAL_CLL -> "官方推荐"
        RESOURCE_MEMBER_SHARE_CLL -> "会员分享"
        else -> "资源荟萃"
    }
    loadPage("正在加载资源，请稍候。", { viewModel.resourceList(cll, page) }) { data ->
        val rows = if (cll == null) ResourceRowsBuilder.mainRows(page, data) else ResourceRowsBuilder.categoryRows(page, data)
        showRows(
            title,
            rows,
            footer = if (cll == null) actionButton("我的资源") { navigate { showResourceMine() } } else null,
            onOpen = { row, _ ->
                when (row.id) {
                    ResourceRowsBuilder.PUBLISH_ID -> navigate { showResourcePublishForm() }
                    ResourceRowsBuilder.OFFICIAL_ID -> navigate { showResourceList(RESOURCE_OFFICIAL_CLL, 1) }
                    ResourceRowsBuilder.MEMBER_SHARE_ID -> navigate { showResourceList(RESOURCE_MEMBER_SHARE_CLL, 1) }
                    // Paging replaces the page rather than pushing one, so back does not step
                    // through every page visited.
                    ResourceRowsBuilder.PREVIOUS_ID -> replacePage { showResourceList(cll, page - 1) }
                    ResourceRowsBuilder.NEXT_ID -> replacePage { showResourceList(cll, page + 1) }
                    "empty" -> Unit
                    else -> ResourceRowsBuilder.resourceIdFromRow(row.id).let { id -> navigate { showResourceDetail(id) } }
                }
            },
            onFavorite = { row, view ->
                val item = data.items.firstOrNull { "resource_${it.id}" == row.id } ?: return@showRows false
                addFavoriteFromRow(FavoriteItem("resource", "syvinia", item.id, item.title, item.subcategory, item.url), view)
                true
            },
        )
    }
}

internal fun NativeListActivity.showResourceDetail(id: String) {
    loadPage("正在加载资源，请稍候。", { viewModel.resourceDetail(id) }) { renderResourceDetail(it) }
}

internal fun NativeListActivity.renderResourceDetail(detail: ResourceDetail) {
    val buttons = mutableListOf<View>()
    // There are three cases. A non-blank playback URL adds an audio button. A visible download
    // with a URL adds the copy button. A positive price on a hidden download adds the buy button.
    // A free resource whose download is hidden gets neither download button.
    val audio = detail.audioUrlForPlayback
    if (audio.isNotBlank()) buttons += actionButton("播放音频") { playResourceAudio(detail, audio) }
    val info = detail.privateInfo
    if (detail.downloadVisible && !info.downloadUrl.isNullOrBlank()) {
        buttons += actionButton("复制下载地址") {
            // Pairs with blank values are dropped. A URL with code "abcd" and no password copies
            // as "下载地址：<url>\n提取码：abcd".
            copyText(
                "下载地址",
                listOf("下载地址：" to info.downloadUrl, "提取码：" to info.extractCode, "解压密码：" to info.unzipPassword)
                    .filter { it.second.isNotBlank() }
                    .joinToString("\n") { it.first + it.second },
                "下载地址已复制",
            )
        }
    } else if (detail.price > 0 && !detail.downloadVisible) {
        buttons += actionButton("获取资源扣除${detail.price}${PointTerm.name}") {
            // The charge runs only after 确定, through confirmResourceBuy.
            confirmThen("获取资源", "获取下载地址将扣除 ${detail.price} ${PointTerm.name}，确定吗？") { confirmResourceBuy(detail) }
        }
    }
    showBlocks(detail.title.ifBlank { "资源详情" }, ResourceDetailFormatter.blocks(detail), *buttons.toTypedArray())
}

private fun NativeListActivity.playResourceAudio(detail: ResourceDetail, url: String) {
    // One PlaybackConnection per activity is made on the first play, started and released on
    // ON_DESTROY; later plays reuse it and only load a new request.
    val playback = resourcePlayback ?: PlaybackConnection(this) { }.also {
        resourcePlayback = it
        lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) it.release() })
        it.start()
    }
    // The request id resource_<id> follows the same scheme as the list's row ids.
    playback.load(PlaybackRequest("resource_${detail.id}", detail.title, "resource", listOf(PlaybackSource(url)), true))
    showInlineStatus("正在播放音频演示")
}

/**
 * Server messages pass through PointTerm.replace before being read out in the dialog.
 */
internal fun NativeListActivity.showResourceResult(message: String) = showResultDialog(PointTerm.replace(message))

private fun NativeListActivity.showResourceMine() {
    loadPage("正在加载我的资源，请稍候。", { viewModel.resourceMy() }) { items ->
        val rows = items.map { AccessibleRow("resource_${it.id}", (if (it.isTop) "置顶 " else "") + it.title, it.excerpt) }
            .ifEmpty { listOf(AccessibleRow("empty", "还没有发布资源", readOnly = true)) }
        // Each of my resources opens its edit form, not the detail page.
        showRows("我的资源", rows, onOpen = { row, _ ->
            val id = ResourceRowsBuilder.resourceIdFromRow(row.id)
            navigate { showResourceEditForm(id) }
        })
    }
}

private fun NativeListActivity.showResourcePublishForm() {
    // The publish form gets no item, so it shows neither status lines nor the 置顶 button, although
    // the settings are still loaded.
    loadPage("正在打开发布表单，请稍候。", { viewModel.topSettings() }) { settings ->
        renderResourceForm(ResourceDraft(), null, settings)
    }
}

internal fun NativeListActivity.showResourceEditForm(id: String) {
    // An Error from the detail stops the page. A failed topSettings call falls back to
    // TopSettings.DEFAULT, so the form still opens.
    loadPage("正在加载资源，请稍候。", {
        when (val detail = viewModel.resourceDetail(id)) {
            is AppResult.Error -> detail
            is AppResult.Success -> AppResult.Success(
                detail.value to ((viewModel.topSettings() as? AppResult.Success)?.value ?: TopSettings.DEFAULT),
            )
        }
    }) { (detail, settings) -> renderResourceForm(resourceDraftFromDetail(detail), detail, settings) }
}

/**
 * Intro and size are parsed back out of the published detail by ResourceResponseParser; the other
 * fields are copied as they are.
 */
internal fun resourceDraftFromDetail(detail: ResourceDetail): ResourceDraft = ResourceDraft(
    id = detail.id,
    title = detail.title,
    audioUrl = detail.audioUrlForPlayback,
    intro = ResourceResponseParser.extractEditableIntro(detail),
    size = ResourceResponseParser.extractResourceSize(detail.contentText),
    channel = detail.channelForDisplay,
    downloadUrl = detail.privateInfo.downloadUrl,
    extractCode = detail.privateInfo.extractCode,
    unzipPassword = detail.privateInfo.unzipPassword,
)

/** The publish form ([item] null) or the edit form of one's own resource, with its 置顶 button. */
internal fun NativeListActivity.renderResourceForm(draft: ResourceDraft, item: ResourceDetail?, settings: TopSettings) {
    val title = formField("资源标题", draft.title)
    val audio = formField("音频演示地址（可不填）", draft.audioUrl)
    val intro = formField("资源介绍", draft.intro, multiLine = true)
    val size = formField("资源大小", draft.size)
    // A saved channel that is not among the offered ones is added as an extra choice so it stays
    // selected; a blank channel adds nothing.
    val channels = RESOURCE_CHANNELS + listOf(draft.channel).filter { it.isNotBlank() && it !in RESOURCE_CHANNELS }
    // Radio ids are positions plus one. For example, "夸克网盘" at index 1 gets id 2 and is checked,
    // while a blank channel gives index -1, so 0 is passed and nothing is checked.
    val selector = NativeListActivity.ResourceChannelSelector(
        radioGroup(channels, channels.indices.map { it + 1 }, channels.indexOf(draft.channel) + 1),
        channels,
    )
    val address = formField("下载地址", draft.downloadUrl)
    val code = formField("提取码（可不填）", draft.extractCode)
    val password = formField("解压密码（可不填）", draft.unzipPassword)
    // The publish form passes an empty ResourceDetail, and submitResourceForm branches on whether
    // its id is blank.
    val submit = ResourceFormSubmit(this, item ?: ResourceDetail(), settings, title, audio, intro, size, selector, address, code, password)
    // The channel group sits between size and address on screen, but it is read through the
    // selector, not by position.
    val views = mutableListOf<View>(title, audio, intro, size, statusText("下载渠道"), selector.group, address, code, password)
    views += actionButton(if (item == null) "发布资源" else "保存修改") { submit() }
    val blocks = mutableListOf<String>()
    if (item != null) {
        if (item.statusText.isNotBlank()) blocks += "状态：${PointTerm.replace(item.statusText)}"
        if (item.isTop && item.topUntil.isNotBlank()) blocks += "置顶至：${item.topUntil}"
        // Cost and hours both come from settings, so the button label and the confirm text quote
        // the same price.
        val cost = settings.effectiveResourceTopPoints
        views += actionButton("置顶（扣除${cost}${PointTerm.name}）") {
            confirmThen("置顶资源", "置顶 ${settings.effectiveTopHours} 小时将扣除 $cost ${PointTerm.name}，确定吗？") {
                confirmResourceTop(item, settings)
            }
        }
    }
    showBlocks(if (item == null) "发布资源" else "编辑资源", blocks, *views.toTypedArray())
}

/**
 * The submit of the resource form, its fields in the draft's order (title, audio, intro, size,
 * address, extract code, unzip password): a new resource is saved, one's own updated.
 */
internal fun NativeListActivity.submitResourceForm(
    detail: ResourceDetail,
    settings: TopSettings,
    fields: List<EditText>,
    selector: NativeListActivity.ResourceChannelSelector,
) {
    // The indices follow the fields list: 0 title, 1 audio, 2 intro, 3 size, 4 address, 5 extract
    // code, 6 unzip password; the channel comes from the selector.
    val text = fields.map { it.text.toString() }
    val draft = ResourceDraft(detail.id, text[0], text[1], text[2], text[3], selector.channel, text[4], text[5], text[6])
    showInlineStatus(if (detail.id.isBlank()) "正在发布资源" else "正在保存资源")
    lifecycleScope.launch {
        // A blank id publishes a new resource; any other id updates that one.
        val result = if (detail.id.isBlank()) viewModel.resourceSave(draft) else viewModel.resourceUpdate(detail.id, draft)
        when (result) {
            is AppResult.Success -> {
                // A blank server message falls back to a local text that depends on whether the
                // resource is new.
                showResourceResult(result.value.message.ifBlank { if (detail.id.isBlank()) "资源已提交。" else "资源已保存。" })
                val item = result.value.item
                // After publishing, 我的资源 replaces the form. After an update, the form is redrawn
                // from the returned item, or reloaded by id when none came back.
                if (detail.id.isBlank()) replacePage { showResourceMine() }
                else if (item != null) renderResourceForm(resourceDraftFromDetail(item), item, settings)
                else showResourceEditForm(detail.id)
            }
            is AppResult.Error -> showMessage(result.message)
        }
    }
}
