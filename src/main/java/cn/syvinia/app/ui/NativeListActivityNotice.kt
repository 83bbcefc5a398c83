/*
 * Runs the notice pages, the notice placement form and the startup checks as extensions of
 * NativeListActivity. The notice list leads to a detail page or to the placement menu, which opens
 * the form or the notices already placed, where a withdrawal is confirmed in a dialog. The form's
 * two spinners share one listener that recomputes the points estimate, and submit validates before
 * sending with one action id per drawn form. runStartupChecks orders the login upkeep, the notice
 * banners, the announcement and the update check in one coroutine.
 */
package cn.syvinia.app.ui

import android.content.Intent
import android.net.Uri
import android.text.Html
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.Announcement
import cn.syvinia.app.model.NoticeDetail
import cn.syvinia.app.model.NoticeSettings
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.storage.AnnouncementStore
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * The form's title is also compared with titleView to tell whether that page is on screen.
 */
private const val NOTICE_CENTER_TITLE = "通知专栏"
private const val MY_NOTICES_TITLE = "已投放的通知"

internal fun NativeListActivity.showNoticeCenter() = showNoticePage(1)

/**
 * Paging uses replacePage, so going back leaves the list as a whole.
 */
private fun NativeListActivity.showNoticePage(page: Int) {
    loadPage("正在读取通知，请稍候。", { viewModel.noticeList(page) }) { notices ->
        showRows(
            NOTICE_CENTER_TITLE,
            NoticeRowsBuilder.list(notices, viewModel.isLoggedIn),
            onOpen = { row, _ ->
                when (row.id) {
                    "notice_prev" -> replacePage { showNoticePage(page - 1) }
                    "notice_next" -> replacePage { showNoticePage(page + 1) }
                    "notice_back_main" -> goBack()
                    "notice_placement" -> navigate {
                        // The placement menu is pushed as its own page.
                        showRows("我要投放", NoticeRowsBuilder.placement(), onOpen = { placement, _ -> openPlacementRow(placement) })
                    }
                    else -> row.id.removePrefix("notice_open_").toLongOrNull()?.let { id -> navigate { showNoticeDetail(id) } }
                }
            },
        )
    }
}

private fun NativeListActivity.openPlacementRow(row: AccessibleRow) {
    when (row.id) {
        "notice_submit" -> navigate { showNoticeForm() }
        "notice_my" -> showMyNotices()
        "notice_placement_back" -> goBack()
    }
}

private fun NativeListActivity.showNoticeDetail(id: Long) {
    loadPage("正在打开通知，请稍候。", { viewModel.noticeDetail(id) }) { detail ->
        showRows("通知详情", NoticeRowsBuilder.detail(detail), onOpen = { row, _ -> openNoticeDetailRow(row, detail) })
    }
}

private fun NativeListActivity.openNoticeDetailRow(row: AccessibleRow, detail: NoticeDetail) {
    when (row.id) {
        "notice_link" -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(detail.linkUrl.trim())))
        "notice_copy_wechat" -> copyText("微信号", detail.wechat.trim(), "微信号已复制。")
        "notice_dial_phone" -> startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${detail.phone.trim()}")))
        "notice_back_list" -> goBack()
    }
}

/** My notices: drawn in place when already on screen (after a withdrawal), else opened as a page. */
internal fun NativeListActivity.showMyNotices() {
    // Compares the current title, so a redraw after a withdrawal does not push a second copy of
    // this page.
    if (titleView.text == MY_NOTICES_TITLE) renderMyNotices() else navigate { renderMyNotices() }
}

private fun NativeListActivity.renderMyNotices() {
    loadPage("正在读取已投放的通知，请稍候。", { viewModel.noticeMy() }) { mine ->
        keepingStatus {
            showRows(MY_NOTICES_TITLE, NoticeRowsBuilder.mine(mine.items), onOpen = { row, _ ->
                when {
                    row.id == "notice_mine_back_center" -> goBack()
                    // The row's title becomes the action named in the confirmation prompt.
                    row.id.startsWith("notice_withdraw_") -> confirmWithdraw(row.id.removePrefix("notice_withdraw_").toLong(), row.title)
                    row.id.startsWith("notice_mine_") -> row.id.removePrefix("notice_mine_").toLongOrNull()
                        ?.let { id -> navigate { showNoticeDetail(id) } }
                }
            })
        }
    }
}

private fun NativeListActivity.confirmWithdraw(id: Long, action: String) {
    // Example: a row titled "撤回通知A" gives the prompt "确定撤回通知A？".
    val status = statusText("确定$action？")
    val dialog = AlertDialog.Builder(this)
        .setTitle("撤回通知")
        .setView(status)
        .setPositiveButton("撤回", null)
        .setNegativeButton("取消", null)
        .create()
    // One action id per confirmation, so a resent request can't refund twice.
    val actionId = UUID.randomUUID().toString()
    // The dialog's buttons exist only once it is shown, and replacing the positive click here
    // keeps the dialog open while the request runs.
    dialog.setOnShowListener {
        val confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        confirm.setOnClickListener {
            // Both buttons are disabled so the request cannot be sent again or cancelled midway.
            confirm.isEnabled = false
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled = false
            lifecycleScope.launch { confirmNoticeWithdraw(id, actionId, dialog, status, confirm) }
        }
    }
    dialog.show()
}

/** The placement form: scope and days (with the points estimate), the text, contact details. */
private fun NativeListActivity.showNoticeForm() =
    loadPage("正在读取投放设置，请稍候。", { viewModel.noticeSettings() }) { renderNoticeForm(it) }

private fun NativeListActivity.renderNoticeForm(settings: NoticeSettings) {
    // Position 0 is global and position 1 is category, the same order that updateNoticeEstimate
    // and submitNoticeClick read.
    val scope = choices(listOf("全站通知，每天${settings.globalDailyPrice}积分", "分类通知，每天${settings.categoryDailyPrice}积分"))
    // When minDays is above maxDays the range is empty, so no estimate is shown and the submitted
    // day count is 0.
    val dayValues = (settings.minDays..settings.maxDays).toList()
    val days = choices(dayValues.map { "投放${it}天" })
    val estimate = statusText("")
    val title = field("标题，60字以内")
    val body = field("正文，2000字以内").apply { minLines = 4 }
    val linkName = field("超链接名称，可不填")
    val linkUrl = field("超链接地址，http://或https://开头")
    val wechat = field("微信号，可不填")
    val phone = field("联系电话，可不填")
    val status = statusText("")
    fun marker(label: String, marker: String) = actionButton(label) {
        // Places the marker at the body's selection, and when the marker is already in the body,
        // the body is left unchanged and the status says so.
        val insertion = NoticeRowsBuilder.insertMarker(body.text.toString(), body.selectionStart, body.selectionEnd, marker)
        if (insertion.inserted) {
            body.setText(insertion.text)
            body.setSelection(insertion.selection)
        } else {
            status.text = "正文中已有这个插入位置。"
        }
    }
    // The click handler holds one UUID made when the form is drawn, so every submit from this form
    // sends the same action id.
    val submit = Button(this).apply { text = "提交投放" }
    submit.setOnClickListener(
        NoticeSubmitClick(
            scope, dayValues, days, title, body, linkName, linkUrl, wechat, phone, settings, status, submit, this,
            UUID.randomUUID().toString(),
        ),
    )
    // One listener serves both spinners, because either choice changes the estimate.
    val listener = NoticeSelectionListener(scope, settings, dayValues, days, estimate)
    scope.onItemSelectedListener = listener
    days.onItemSelectedListener = listener
    // Fills the estimate once before any selection event fires.
    updateNoticeEstimate(scope, settings, dayValues, days, estimate)
    // The page has no rows: the whole form sits in the footer.
    showRows(
        "投放通知",
        emptyList(),
        footer = column(
            scope, days, estimate, title, body,
            marker("插入超链接位置", NoticeRowsBuilder.LINK_MARKER),
            marker("插入微信号位置", NoticeRowsBuilder.WECHAT_MARKER),
            marker("插入联系电话位置", NoticeRowsBuilder.PHONE_MARKER),
            linkName, linkUrl, wechat, phone, status, submit,
        ),
        onOpen = { _, _ -> },
    )
}

/** The points a placement costs: the scope's daily price times the days chosen. */
internal fun updateNoticeEstimate(
    scalarSpinner: Spinner,
    options: NoticeSettings,
    dayValues: List<Int>,
    dayRangeSpinner: Spinner,
    estimateView: TextView,
) {
    // Example: with categoryDailyPrice 20, the category scope and a selected value of 7 days, the
    // estimate reads "预计扣除140积分。".
    val price = if (scalarSpinner.selectedItemPosition == 1) options.categoryDailyPrice else options.globalDailyPrice
    // With no day value at the selected position, the estimate is left as it was.
    val days = dayValues.getOrNull(dayRangeSpinner.selectedItemPosition) ?: return
    estimateView.text = "预计扣除${price * days}积分。"
}

/** The form's submit: checked by NoticeRowsBuilder.validateSubmission, then sent once. */
internal fun NativeListActivity.submitNoticeClick(
    scope: Spinner,
    dayValues: List<*>,
    days: Spinner,
    title: EditText,
    body: EditText,
    linkName: EditText,
    linkUrl: EditText,
    wechat: EditText,
    phone: EditText,
    settings: NoticeSettings,
    status: TextView,
    button: Button,
    actionId: String,
) {
    val scopeValue = if (scope.selectedItemPosition == 1) "category" else "global"
    // A missing or non-Int day value becomes 0 and is left to the validation.
    val dayCount = dayValues.getOrNull(days.selectedItemPosition) as? Int ?: 0
    val error = NoticeRowsBuilder.validateSubmission(
        scopeValue, dayCount, title.text.toString(), body.text.toString(), linkName.text.toString(),
        linkUrl.text.toString(), wechat.text.toString(), phone.text.toString(), settings.minDays, settings.maxDays,
    )
    // An invalid form only shows the error, so the button stays enabled for another try.
    if (error != null) {
        status.text = error
        return
    }
    // Disabled before the request, and submitNoticeForm receives the button.
    button.isEnabled = false
    lifecycleScope.launch {
        submitNoticeForm(scopeValue, dayCount, title, body, linkName, linkUrl, wechat, phone, actionId, status, button)
    }
}

/**
 * After the main menu shows: the remembered login is kept fresh, the notice banners are read out,
 * the announcement shows as AnnouncementPolicy decides, then the update check runs.
 */
internal fun NativeListActivity.runStartupChecks() {
    // The steps run in order in one coroutine, and checkForAppUpdate runs once, either directly or
    // when the announcement closes.
    lifecycleScope.launch {
        viewModel.maintainMemberLogin()
        (viewModel.noticeBootstrap() as? AppResult.Success)?.value?.let { bootstrap ->
            val banners = listOfNotNull(
                bootstrap.emergency?.let { "紧急通知：${it.title.trim()}" },
                bootstrap.memberGlobal?.title?.trim()?.takeIf { it.isNotEmpty() },
            ) + bootstrap.categoryItems.mapIndexed { index, item -> NoticeRowsBuilder.categoryBannerTitle(item, index) }
            // All banners are joined into one status, and nothing is shown when there are none.
            if (banners.isNotEmpty()) showInlineStatus(banners.joinToString("；"))
        }
        // A failed announcement request counts as no announcement.
        val announcement = (viewModel.announcement() as? AppResult.Success)?.value
        val store = AnnouncementStore(this@runStartupChecks)
        val now = System.currentTimeMillis()
        if (announcement != null && AnnouncementPolicy.shouldShow(
                announcement.enabled, announcement.id, announcement.intervalHours, store.lastId, store.lastTimeMillis, now,
            )
        ) {
            // Recorded before the dialog shows, with a missing id stored as an empty string.
            store.markShown(announcement.id.orEmpty(), now)
            showAnnouncement(announcement) { checkForAppUpdate() }
        } else {
            checkForAppUpdate()
        }
    }
}

private fun NativeListActivity.showAnnouncement(announcement: Announcement, afterDismiss: () -> Unit) {
    // The sanitizer gets both the HTML and the plain text content, with missing values passed as
    // empty strings.
    val html = AnnouncementHtmlPolicy.sanitize(announcement.contentHtml.orEmpty(), announcement.contentText.orEmpty())
    AlertDialog.Builder(this)
        .setTitle(announcement.title.orEmpty().ifBlank { "公告" })
        .setMessage(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT))
        .setPositiveButton("知道了", null)
        .setOnDismissListener { afterDismiss() }
        .show()
}
