/*
 * Drives the 招聘求职 screens: the main and per-type lists, a detail page with buttons for the links
 * in its content, and the panel where the user keeps a single post. The type lists use cll 7 for
 * 招聘 and cll 8 for 求职, and the same two values back the type selector of the form. The panel loads
 * jobMy together with the top settings. renderJobPublishPanel builds the form and the 置顶 and 删除
 * buttons, and submitJobForm saves the post, stores the local draft and reloads the panel.
 */
package cn.syvinia.app.ui

import android.content.Intent
import android.net.Uri
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.JobDetail
import cn.syvinia.app.model.JobMyInfo
import cn.syvinia.app.model.TopSettings
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.JobTextLinkExtractor
import kotlinx.coroutines.launch

// 招聘求职.

internal fun NativeListActivity.showJobHome() {
    // The home is the combined list, cll null, at page 1.
    showJobList(null, 1)
}

private fun NativeListActivity.showJobList(cll: Int?, page: Int) {
    val title = when (cll) {
        // Only cll 7 and 8 have their own titles; any other value, like null, shows the combined
        // title.
        7 -> "招聘"
        8 -> "求职"
        else -> "招聘求职"
    }
    loadPage("正在加载招聘求职信息，请稍候。", { viewModel.jobList(cll, page) }) { data ->
        showRows(
            title,
            if (cll == null) JobRowsBuilder.mainRows(page, data) else JobRowsBuilder.categoryRows(page, data),
            onOpen = { row, _ ->
                when (row.id) {
                    JobRowsBuilder.PUBLISH_ID -> navigate { showJobPublishPanel() }
                    JobRowsBuilder.RECRUIT_ID -> navigate { showJobList(7, 1) }
                    JobRowsBuilder.SEEK_ID -> navigate { showJobList(8, 1) }
                    // Paging swaps the current page in place, while the entries above push a new
                    // page.
                    JobRowsBuilder.PREVIOUS_ID -> replacePage { showJobList(cll, page - 1) }
                    JobRowsBuilder.NEXT_ID -> replacePage { showJobList(cll, page + 1) }
                    else -> navigate { showJobDetail(row.id) }
                }
            },
            onFavorite = { row, view ->
                val item = data.items.firstOrNull { it.id == row.id } ?: return@showRows false
                addFavoriteFromRow(FavoriteItem("job", "syvinia", item.id, item.title, item.typeName, item.url), view)
                true
            },
        )
    }
}

internal fun NativeListActivity.showJobDetail(id: String) {
    loadPage("正在加载信息，请稍候。", { viewModel.jobDetail(id) }) { detail -> renderJobDetail(detail) }
}

private fun NativeListActivity.renderJobDetail(detail: JobDetail) {
    // Each label is joined to its value, and blank values drop the whole line; 置顶至 shows only
    // while the post is topped.
    val blocks = listOf(
        "标题：" to detail.title,
        "类型：" to detail.typeName,
        "内容：\n" to detail.contentText,
        "微信：" to detail.wechat,
        "联系电话：" to detail.phone,
        "发布者：" to detail.publisher,
        "发布时间：" to detail.date,
        "有效期至：" to detail.expires,
        "置顶至：" to detail.topUntil.takeIf { detail.isTop }.orEmpty(),
    ).filter { it.second.isNotBlank() }.map { it.first + it.second }
    // Links are taken from both the plain text and the HTML of the content, and each becomes its
    // own button.
    val links = JobTextLinkExtractor.extract(detail.contentText, detail.contentHtml)
    val buttons = links.map { link ->
        actionButton("打开链接：${link.label}") {
            val url = if (link.url.startsWith("http")) link.url else "http://${link.url}"
            // Any failure of startActivity is caught, so the tap then does nothing.
            runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        }
    }
    showBlocks(detail.title.ifBlank { "信息详情" }, blocks, *buttons.toTypedArray())
}

/**
 * My one post: the form to publish or edit it, its review status, and 置顶 and 删除 once it
 * exists. It draws itself again after each action.
 */
internal fun NativeListActivity.showJobPublishPanel() {
    // An Error from jobMy stops the page. A failed topSettings call falls back to
    // TopSettings.DEFAULT.
    loadPage("正在加载我的信息，请稍候。", {
        when (val my = viewModel.jobMy()) {
            is AppResult.Error -> my
            is AppResult.Success -> AppResult.Success(
                my.value to ((viewModel.topSettings() as? AppResult.Success)?.value ?: TopSettings.DEFAULT),
            )
        }
    }) { (info, settings) -> renderJobPublishPanel(info, settings) }
}

private fun NativeListActivity.renderJobPublishPanel(info: JobMyInfo, settings: TopSettings) {
    val blocks = mutableListOf<String>()
    // The post's summary, status and top date appear only once a post exists; message and balance
    // show in either case.
    if (info.exists) {
        blocks += "我的信息：${info.typeName}，${info.title}"
        if (info.status.isNotBlank()) blocks += "状态：${info.status}"
        if (info.isTop && info.topUntil.isNotBlank()) blocks += "置顶至：${info.topUntil}"
    }
    if (info.message.isNotBlank()) blocks += PointTerm.replace(info.message)
    if (info.balance.isNotBlank()) blocks += "余额：${info.balance}"
    // cll 8 checks 求职; otherwise info.type picks the button, and a value other than 7 or 8 leaves
    // both unchecked.
    val selector = NativeListActivity.JobTypeSelector(radioGroup(listOf("招聘", "求职"), listOf(7, 8), info.cll.takeIf { it == 8 } ?: info.type))
    val title = formField("标题", info.title)
    val content = formField("内容描述", info.content, multiLine = true)
    val wechat = formField("微信", info.wechat)
    val phone = formField("联系电话", info.phone)
    val submit = JobFormSubmit(this, info, selector, title, content, wechat, phone)
    val views = mutableListOf(selector.group, title, content, wechat, phone, actionButton(if (info.exists) "保存修改" else "提交信息") { submit() })
    // 置顶 and 删除 need an existing post with a non-blank id, because both act on info.id.
    if (info.exists && info.id.isNotBlank()) {
        val cost = settings.effectiveJobTopPoints
        views += actionButton("置顶（扣除${cost}${PointTerm.name}）") {
            // The charge runs only after 确定; the cost and hours come from the same settings as the
            // label.
            confirmThen("置顶信息", "置顶 ${settings.effectiveTopHours} 小时将扣除 $cost ${PointTerm.name}，确定吗？") {
                confirmJobTop(info.id, settings)
            }
        }
        views += actionButton("删除信息") {
            confirmThen("删除信息", "确定删除这条信息吗？") { JobDeleteAction(this, info.id).execute() }
        }
    }
    showBlocks(if (info.exists) "我的招聘求职信息" else "发布信息", blocks, *views.toTypedArray())
}

/** The submit of the job form: saves it, keeps the local draft and draws the panel again. */
internal fun NativeListActivity.submitJobForm(
    info: JobMyInfo,
    selector: NativeListActivity.JobTypeSelector,
    title: EditText,
    content: EditText,
    wechat: EditText,
    phone: EditText,
) {
    // The selected type is passed twice, to both type parameters of jobSave and of
    // jobDraftAfterSubmit.
    val type = selector.type
    val values = listOf(title, content, wechat, phone).map { it.text.toString() }
    showInlineStatus("正在提交信息")
    lifecycleScope.launch {
        when (val result = viewModel.jobSave(type, type, values[0], values[1], values[2], values[3])) {
            is AppResult.Success -> {
                // The draft is saved only after the server accepted the post, so a failed submit
                // leaves the stored draft as it was.
                viewModel.saveJobPublishDraft(viewModel.jobDraftAfterSubmit(info, type, type, values[0], values[1], values[2], values[3]))
                showJobResult(result.value.message)
                // The panel is loaded again from the server, so status, top state and buttons
                // match the saved post.
                showJobPublishPanel()
            }
            is AppResult.Error -> showMessage(result.message)
        }
    }
}

internal fun NativeListActivity.showJobResult(message: String) = showResultDialog(PointTerm.replace(message))
