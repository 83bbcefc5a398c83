/*
 * Runs the member mail screens, the mail reminder and online recharge as extensions of
 * NativeListActivity. The mail list, a mail's detail and the mail actions share state in
 * memberMailUi: the current page, a pending focus id, the reminder job and a token for the one
 * mail action allowed at a time. Each loader first captures currentRenderer and drops its result
 * if the page changed while the request ran. A claim or delete ends in completeMemberMailMutation,
 * which redraws the mail or the list. Recharge goes from the package list to a created order, then
 * to its status query.
 */
package cn.syvinia.app.ui

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.MemberMailClaimResult
import cn.syvinia.app.model.MemberMailDetail
import cn.syvinia.app.model.MemberMailSummary
import cn.syvinia.app.model.RechargeOrder
import cn.syvinia.app.repository.AppResult
import com.syvinia.browser.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// 会员 member services: member mail and online recharge.

/** The form of showInlineStatus the mail files call: the message is announced either way. */
internal fun NativeListActivity.showInlineStatus(message: String, polite: Boolean = true, showProgress: Boolean = false) =
    showInlineStatus(message)

/**
 * Example: a blank server message such as "" or "  " with fallback "附件领取失败。" gives the fallback,
 * and a non-blank message is returned unchanged.
 */
internal fun moduleError(message: String, fallback: String): String = message.ifBlank { fallback }

/** On the member center (logged in): the mail summary, the reminder if it is not running, and the recharge switch. */
internal fun NativeListActivity.refreshMemberServices() {
    // A reminder job that is still active only needs a one-off summary read, and otherwise
    // starting the reminder also reads the summary at once.
    if (memberMailUi.reminderJob?.isActive == true) refreshMemberMailSummary() else startMemberMailReminder()
    // Captured so the launched request can tell whether the screen changed while the package list
    // loaded.
    val renderer = currentRenderer
    lifecycleScope.launch {
        // A failed request leaves the member center as it is.
        val enabled = (viewModel.payPackageList() as? AppResult.Success)?.value?.rechargeEnabled ?: return@launch
        // The member center is redrawn only when the switch changed and the same member center is
        // still showing.
        if (enabled != currentRechargeEnabled && currentRenderer === renderer && titleView.text.toString() == "会员中心") {
            renderMemberCenter(enabled)
        }
    }
}

/** The member mail reminder, started after each sign-in: reads the summary now and each minute while logged in. */
internal fun NativeListActivity.startMemberMailReminder() {
    // Clears the earlier state before the new job is stored.
    memberMailUi.reset()
    memberMailUi.reminderJob = lifecycleScope.launch {
        // The login is checked before each pass, so the loop ends on the first pass after a
        // sign-out.
        while (viewModel.isLoggedIn) {
            // Each pass hands a new value from memberMailUi.newSummary() to
            // handleRefreshMemberMailSummary.
            handleRefreshMemberMailSummary(memberMailUi.newSummary())
            delay(MemberMailReminderPolicy.REMINDER_INTERVAL_MS / 10)
        }
    }
}

internal fun NativeListActivity.refreshMemberMailSummary() {
    // Does nothing when logged out.
    if (viewModel.isLoggedIn) lifecycleScope.launch { handleRefreshMemberMailSummary(memberMailUi.newSummary()) }
}

/** Reminds of unread mail (sound and status) when the policy says so; true when it did. */
internal fun NativeListActivity.observeMemberMailReminder(summary: MemberMailSummary): Boolean {
    val now = System.currentTimeMillis()
    // The reminder state decides from the token, unread count, latest mail id and time, and a
    // false result means neither sound nor status.
    if (!memberMailUi.reminders.observe(viewModel.repository.token, summary.unreadCount, summary.latestMailId, now)) return false
    playMailSound(R.raw.member_mail_unread)
    showInlineStatus("您有${summary.unreadCount}封未读会员邮件。")
    return true
}

/** Draws the member center again so its mail row shows the unread count. */
internal fun NativeListActivity.updateMemberCenterMailRow() {
    // Keeps the last known recharge switch, and does nothing on any other page.
    if (titleView.text.toString() == "会员中心") renderMemberCenter(currentRechargeEnabled)
}

/** The login has lapsed (the repository dropped the token): back to the member center's sign-in rows. */
internal fun NativeListActivity.showMemberMailLoginLost() {
    // Drops mail state tied to the lost login before the center is drawn.
    memberMailUi.reset()
    // Read when the member center is drawn, so focus lands on the sign-in row.
    pendingMemberFocusId = "login"
    // Replaces the current page so going back does not return to a mail page.
    replacePage { showMemberCenter() }
    showInlineStatus("登录已失效，请重新登录。")
}

/**
 * Loads a mail list page, and a non-null message replaces the default count status.
 */
internal fun NativeListActivity.showMemberMailList(page: Int, message: String? = null) {
    if (!viewModel.isLoggedIn) return showMemberMailLoginLost()
    val renderer = currentRenderer
    // With no detail remembered, completeMemberMailMutation treats the list as the page on screen.
    currentMemberMailDetail = null
    showLoading("正在读取会员邮箱，请稍候。")
    lifecycleScope.launch {
        val result = viewModel.memberMailList(page)
        // A stale response is dropped when another page was drawn meanwhile.
        if (currentRenderer !== renderer) return@launch
        when (result) {
            is AppResult.Success -> {
                val list = result.value
                currentMemberMailList = list
                // The page the server returned is stored, so refresh, previous and next work from
                // it.
                memberMailUi.page = list.page
                showRows("会员邮箱", MemberMailRowsBuilder.listRows(list), onOpen = { row, _ -> openMemberMailRow(row) })
                // Example: total 23 on page 2 of 3 gives "共23封邮件，第2/3页。".
                showInlineStatus(message ?: "共${list.total}封邮件，第${list.page}/${list.totalPages}页。", message != null)
                // The pending focus id is taken once, so a later redraw does not move focus again.
                memberMailUi.takePendingFocusId()?.let(::focusRow)
            }
            is AppResult.Error -> showMemberMailError(result.message, "会员邮箱暂时无法读取。")
        }
    }
}

/**
 * Opens one mail, and [message] is shown after the mail is drawn.
 */
private fun NativeListActivity.showMemberMailDetail(mailId: Int, message: String? = null) {
    if (!viewModel.isLoggedIn) return showMemberMailLoginLost()
    val renderer = currentRenderer
    showLoading("正在打开邮件，请稍候。")
    lifecycleScope.launch {
        val result = viewModel.memberMailOpen(mailId)
        if (currentRenderer !== renderer) return@launch
        when (result) {
            is AppResult.Success -> {
                // Remembered so that a finished claim or delete redraws this mail.
                currentMemberMailDetail = result.value
                showMemberMailDetailRows(result.value)
                message?.let(::showInlineStatus)
            }
            is AppResult.Error -> showMemberMailError(result.message, "会员邮件暂时无法打开。")
        }
    }
}

/**
 * Draws the detail rows, then moves focus to any pending row left by a mutation.
 */
internal fun NativeListActivity.showMemberMailDetailRows(detail: MemberMailDetail) {
    showRows("会员邮件", MemberMailRowsBuilder.detailRows(detail), onOpen = { row, _ -> openMemberMailRow(row) })
    memberMailUi.takePendingFocusId()?.let(::focusRow)
}

private fun NativeListActivity.openMemberMailRow(row: AccessibleRow) {
    val id = row.id
    when {
        // replacePage keeps paging from growing the back stack.
        id == "member_mail_refresh" -> replacePage { showMemberMailList(memberMailUi.page) }
        id == "member_mail_prev" -> replacePage { showMemberMailList(memberMailUi.page - 1) }
        id == "member_mail_next" -> replacePage { showMemberMailList(memberMailUi.page + 1) }
        id == "member_mail_back_center" || id == "member_mail_back_list" -> goBack()
        // A null id asks for every claimable attachment, and this check must stay above the
        // member_mail_claim_ prefix check because this id also starts with that prefix.
        id == "member_mail_claim_all" -> mutateMemberMail { claimMemberMail(null, it) }
        // Row ids whose suffix gives no mail id fall through with no action.
        id.startsWith("member_mail_open_") ->
            MemberMailRowsBuilder.mailIdFromRowId(id, "member_mail_open_")?.let { navigate { showMemberMailDetail(it) } }
        id.startsWith("member_mail_claim_") ->
            MemberMailRowsBuilder.mailIdFromRowId(id, "member_mail_claim_")?.let { mailId -> mutateMemberMail { claimMemberMail(mailId, it) } }
        id.startsWith("member_mail_delete_") ->
            MemberMailRowsBuilder.mailIdFromRowId(id, "member_mail_delete_")?.let { mailId -> mutateMemberMail { deleteMemberMail(mailId, it) } }
    }
}

/**
 * Allows one mail action at a time: startMutation gives no token while another is running.
 */
private fun NativeListActivity.mutateMemberMail(block: suspend (MemberMailUiController.Mutation) -> Unit) {
    if (!viewModel.isLoggedIn) return showMemberMailLoginLost()
    val mutation = memberMailUi.startMutation() ?: return showInlineStatus("上一项操作仍在进行，请稍候。")
    showInlineStatus("正在处理，请稍候。")
    // The token travels with the request so its result can be checked before it is applied.
    lifecycleScope.launch { block(mutation) }
}

/** Claims one mail's attachment, or all claimable ones when [mailId] is null. */
private suspend fun NativeListActivity.claimMemberMail(mailId: Int?, mutation: MemberMailUiController.Mutation) {
    // A null id selects the claim-all request.
    val result = if (mailId == null) viewModel.memberMailClaimAll() else viewModel.memberMailClaim(mailId)
    when (result) {
        is AppResult.Success -> {
            // A null text means nothing was claimed, so the success sound plays only when
            // something was.
            val text = claimText(result.value)
            if (text != null) playMailSound(R.raw.member_mail_claim_success)
            completeMemberMailMutation(
                mutation = mutation,
                message = text ?: "没有可领取的附件。",
                focusId = if (mailId == null) "member_mail_claim_all" else "member_mail_status",
                nextPage = if (mailId == null) memberMailUi.page else null,
            )
        }
        is AppResult.Error -> {
            // Drops the error of a mutation that no longer applies.
            if (!memberMailUi.canApplyMutation(mutation)) return
            memberMailUi.finishMutation(mutation)
            showMemberMailError(result.message, "附件领取失败。")
        }
    }
}

/**
 * Example: premiumConvertible 0, premiumGame 5, points 0, coin 20 gives "已领取：绑定钻石5个，金币20个。", and
 * all four at zero give null.
 */
private fun claimText(result: MemberMailClaimResult): String? = listOf(
    "钻石" to result.premiumConvertible, "绑定钻石" to result.premiumGame, PointTerm.name to result.points, "金币" to result.coin,
).filter { it.second > 0 }.takeIf { it.isNotEmpty() }?.joinToString("，", "已领取：", "。") { "${it.first}${it.second}个" }

/**
 * Ends a mutation that still applies: the summary is read again and, if its page is still on
 * screen, the list page [nextPage] (or, without one, the mail again) is drawn with [message].
 */
internal fun NativeListActivity.completeMemberMailMutation(
    mutation: MemberMailUiController.Mutation,
    message: String,
    focusId: String?,
    nextPage: Int?,
) {
    // A mutation that no longer applies changes nothing.
    if (!memberMailUi.canApplyMutation(mutation)) return
    memberMailUi.finishMutation(mutation)
    // The summary is read again even when the page has gone.
    refreshMemberMailSummary()
    if (!memberMailUi.canRenderMutation(mutation)) return
    memberMailUi.setPendingFocusId(focusId)
    val detail = currentMemberMailDetail
    // A single-mail action with its mail open reopens that mail with the message.
    if (nextPage == null && detail != null) {
        replacePage { showMemberMailDetail(detail.id, message) }
    } else {
        // A list redraw while a mail is open first leaves the mail, so the list replaces the list
        // page rather than the detail.
        if (detail != null) goBack()
        replacePage { showMemberMailList(nextPage ?: memberMailUi.page, message) }
    }
}

private fun NativeListActivity.showMemberMailError(message: String, fallback: String) {
    // An error after the login lapsed goes back to sign-in, and otherwise the server message or
    // [fallback] is shown.
    if (!viewModel.isLoggedIn) showMemberMailLoginLost() else showInlineStatus(moduleError(message, fallback))
}

private fun NativeListActivity.playMailSound(id: Int) {
    // When create gives null no sound plays, and each player releases itself when it finishes.
    MediaPlayer.create(this, id)?.apply {
        setOnCompletionListener { it.release() }
        start()
    }
}

/** Online recharge: the packages of pay_packages.asp, and the order history. */
internal fun NativeListActivity.showRecharge() {
    // Only enabled packages become rows, and the order history row is added last.
    loadPage("正在读取充值档位，请稍候。", { viewModel.payPackageList() }) { list ->
        val packages = list.items.filter { it.enabled }
        val rows = packages.map { item ->
            val amount = if (item.months > 0) "${item.months}个月会员" else "${item.points}${PointTerm.name}"
            AccessibleRow("recharge_${item.id}", "${item.title}，${item.money}元，$amount", item.benefitsText)
        }
        showRows("在线充值", rows + AccessibleRow("recharge_orders", "充值记录"), onOpen = { row, _ ->
            if (row.id == "recharge_orders") navigate { showRechargeOrders() }
            else packages.firstOrNull { "recharge_${it.id}" == row.id }?.let { createRechargeOrder(it.id) }
        })
    }
}

private fun NativeListActivity.createRechargeOrder(packageId: String) {
    showInlineStatus("正在创建充值订单，请稍候。")
    lifecycleScope.launch {
        // Creates the order with the fixed method "wxpay", and an error shows the server's message
        // as it is.
        when (val result = viewModel.payCreate(packageId, "wxpay")) {
            is AppResult.Success -> navigate { showRechargeOrder(result.value) }
            is AppResult.Error -> showInlineStatus(result.message)
        }
    }
}

/** An order: its pay page (opened outside the app) and its status read from pay_status.asp. */
private fun NativeListActivity.showRechargeOrder(order: RechargeOrder) {
    // listOfNotNull drops the pay row when the order has a blank payUrl.
    val rows = listOfNotNull(
        AccessibleRow("recharge_order_no", "订单号：${order.orderNo}", readOnly = true),
        AccessibleRow("recharge_order_money", "金额：${order.money}元", readOnly = true),
        AccessibleRow("recharge_pay", "打开支付页面").takeIf { order.payUrl.isNotBlank() },
        AccessibleRow("recharge_status", "查询支付状态"),
    )
    showRows("充值订单", rows, onOpen = { row, _ ->
        if (row.id == "recharge_pay") startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(order.payUrl)))
        if (row.id == "recharge_status") lifecycleScope.launch {
            showInlineStatus("正在查询支付状态，请稍候。")
            // Only an order whose isPaid is true counts as paid, and a missing order reads as
            // unpaid.
            when (val result = viewModel.payStatus(order.orderNo)) {
                is AppResult.Success -> showInlineStatus(
                    if (result.value.order?.isPaid == true) "支付成功，当前余额${result.value.balance}${result.value.pointsName}。"
                    else "订单尚未支付，完成支付后请再次查询。",
                )
                is AppResult.Error -> showInlineStatus(result.message)
            }
        }
    })
    // Shown after the rows are drawn so it is the status announced on the new page.
    showInlineStatus("订单已创建，请打开支付页面完成支付。")
}

/**
 * An empty history becomes one read-only row, and no row here does anything when opened.
 */
private fun NativeListActivity.showRechargeOrders() =
    loadPage("正在读取充值记录，请稍候。", { viewModel.payOrders() }) { orders ->
        showRows("充值记录", orders.map { order ->
            AccessibleRow("recharge_order_${order.orderNo}", "${order.orderNo}，${order.money}元，${if (order.isPaid) "已支付" else "未支付"}", readOnly = true)
        }.ifEmpty { listOf(AccessibleRow("recharge_orders_empty", "暂无充值记录。", readOnly = true)) }, onOpen = { _, _ -> })
    }
