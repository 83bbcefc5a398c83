/*
 * Builds the member center of NativeListActivity and the pages and dialogs it opens: sign-in,
 * email sign-in, registration, security question, nickname, rankings and notices. The rows come
 * from MemberCenterRowsBuilder, and openMemberRow sends each row id to its handler. The activity
 * fields currentMember, currentRechargeEnabled and pendingMemberFocusId carry state from one
 * render to the next, and renderMemberCenter clears the pending focus once it has used it. Most
 * dialogs are built with a null positive listener, and the button's click is replaced in
 * setOnShowListener. That way a request can run in lifecycleScope while the dialog stays open and
 * the button is disabled. Registration passes shared Ref holders through its listeners, so a
 * challenge is fetched before a submit and each challenge is used by only one submit.
 */
package cn.syvinia.app.ui

import android.os.SystemClock
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import cn.syvinia.app.model.CheckInResult
import cn.syvinia.app.model.Member
import cn.syvinia.app.model.MemberSecurityQuestion
import cn.syvinia.app.model.SecurityQuestionOptions
import cn.syvinia.app.repository.AppResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Besides being the page title, this string is compared with titleView.text to tell whether the
 * member center is still the page on screen.
 */
private const val MEMBER_CENTER_TITLE = "会员中心"

/** Messages of the registration safeguards, after which a new registration challenge is fetched. */
private val REGISTRATION_SECURITY_ERRORS = setOf(
    "当前版本不支持安全注册，请升级到最新版后重试。",
    "注册验证已失效，请重新提交。",
    "今天已不能继续注册新账号，请于明日再试。",
    "新账号注册暂时繁忙，请20分钟后再试。",
    "操作过于频繁，请稍后再试。",
)

/**
 * The member center: the sign-in rows when logged out, the member's rows when logged in. Once on
 * screen, the full member (its auth type and security question) is read and the rows follow it.
 */
internal fun NativeListActivity.showMemberCenter() {
    // Read before renderMemberCenter clears it, so the second render after the member fetch can
    // focus the same row again.
    val focusId = pendingMemberFocusId
    renderMemberCenter(currentRechargeEnabled)
    if (!viewModel.isLoggedIn) return
    refreshMemberServices()
    // Captured so that, after member() resumes, the code can tell whether the user has moved to
    // another page in the meantime.
    val renderer = currentRenderer
    lifecycleScope.launch {
        val member = (viewModel.member() as? AppResult.Success)?.value ?: return@launch
        val before = memberCenterRows()
        currentMember = member
        // The page is drawn again only if it is still the same renderer showing the member center
        // and the computed rows differ from those drawn, so an unchanged fetch does not move the
        // screen reader's focus.
        if (currentRenderer === renderer && titleView.text == MEMBER_CENTER_TITLE && memberCenterRows() != before) {
            pendingMemberFocusId = focusId
            renderMemberCenter(currentRechargeEnabled)
        }
    }
}

/**
 * Draws the member center and focuses pendingMemberFocusId. Drawn again in place (after a sign-in
 * dialog, say), it keeps the status line's message.
 */
internal fun NativeListActivity.renderMemberCenter(rechargeEnabled: Boolean) {
    // Stored so later redraws (logout, nickname change, the member fetch) reuse the last recharge
    // flag.
    currentRechargeEnabled = rechargeEnabled
    // After a logout a fetched member would stay behind; clearing it makes memberCenterRows fall
    // back to the view model's snapshot.
    if (!viewModel.isLoggedIn) currentMember = null
    // The status message is kept only when the member center is redrawn over itself; arriving from
    // another page starts with the new page's status.
    keepingStatus(titleView.text == MEMBER_CENTER_TITLE) { showRows(MEMBER_CENTER_TITLE, memberCenterRows(), onOpen = { row, _ -> openMemberRow(row) }) }
    pendingMemberFocusId?.let(::focusRow)
    pendingMemberFocusId = null
}

private fun NativeListActivity.memberCenterRows(): List<AccessibleRow> {
    // Either source can mark the security question as set: a fetched member with false and a
    // snapshot with true still gives true.
    val member = currentMember ?: viewModel.memberSnapshot
    return MemberCenterRowsBuilder.build(
        isLoggedIn = viewModel.isLoggedIn,
        rechargeEnabled = currentRechargeEnabled,
        unreadMailCount = memberMailUi.unreadCount,
        rememberedName = viewModel.rememberedLogin?.displayName,
        authType = member?.authType,
        securitySet = member?.securityQuestionSet == true || viewModel.memberSnapshot?.securityQuestionSet == true,
    )
}

private fun NativeListActivity.openMemberRow(row: AccessibleRow) {
    // Ids not listed here, such as the member service rows, go to openMemberServiceRow.
    when (row.id) {
        "login" -> showLoginDialog { showMemberCenter() }
        "one_click_login" -> lifecycleScope.launch { oneClickLogin() }
        "forget_login" -> confirmForgetLogin()
        "register" -> showRegisterDialog { showMemberCenter() }
        "email_auth" -> navigate { showEmailAuthPage() }
        "member_rank" -> navigate {
            showRows("会员排行", MemberRankRowsBuilder.home(), onOpen = { rank, _ -> openRankRow(rank) })
        }
        "latest_notice" -> navigate { showLatestNotices(MemberNoticeRowsBuilder.LATEST_SUBCATEGORY_ID, 1) }
        "checkin" -> navigate { lifecycleScope.launch { checkInSubmit() } }
        "info" -> navigate { showMemberInfo() }
        "member_nickname" -> showNicknameDialog(fromInfo = false)
        "security" -> showSecurityDialog()
        "logout" -> {
            viewModel.logout()
            // The login row takes focus, because the member rows that had focus are gone after
            // logout.
            pendingMemberFocusId = "login"
            renderMemberCenter(currentRechargeEnabled)
            showInlineStatus("已退出登录。")
        }
        else -> openMemberServiceRow(row)
    }
}

private suspend fun NativeListActivity.oneClickLogin() {
    when (val result = viewModel.oneClickLogin()) {
        is AppResult.Success -> {
            // Set before showMemberCenter, which reads it first, so focus lands on the info row
            // after a successful login.
            pendingMemberFocusId = "info"
            showMessage("一键登录成功。")
            startMemberMailReminder()
            showMemberCenter()
        }
        // A stale record is dropped by the repository, so the rows are drawn again.
        is AppResult.Error -> {
            renderMemberCenter(currentRechargeEnabled)
            showInlineStatus(result.message)
        }
    }
}

private fun NativeListActivity.confirmForgetLogin() {
    val dialog = AlertDialog.Builder(this)
        .setTitle("清除一键登录记录")
        .setMessage("清除后需要输入通行证名称和密码登录。")
        .setPositiveButton("清除", null)
        .setNegativeButton("取消", null)
        .create()
    // AlertDialog creates its buttons only when shown, so the click is replaced here; the
    // replacement listener also keeps a tap from dismissing the dialog on its own.
    dialog.setOnShowListener {
        val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        button.setOnClickListener {
            // Disabled so a second tap cannot start a second clear while the first is running.
            button.isEnabled = false
            lifecycleScope.launch { ForgetMemberLoginAction(this@confirmForgetLogin, dialog).execute() }
        }
    }
    dialog.show()
}

/** The passport login dialog; "忘记密码" leads to the reset through the security question. */
internal fun NativeListActivity.showLoginDialog(afterLogin: () -> Unit) {
    val username = field("通行证名称")
    val password = field("密码", password = true)
    val dialog = formDialog("通行证登录", "登录", username, password)
    // The neutral button keeps the dialog's default dismissal and carries the typed name, trimmed,
    // into the reset dialog.
    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "忘记密码") { _, _ ->
        showForgotPasswordDialog(username.text.toString().trim())
    }
    dialog.setOnShowListener {
        val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        button.setOnClickListener {
            button.isEnabled = false
            lifecycleScope.launch {
                loginSubmit(username, password, dialog, afterLogin)
                // Enabled again once loginSubmit returns, whatever the outcome, so the user can
                // retry after an error.
                button.isEnabled = true
            }
        }
    }
    dialog.show()
}

/**
 * The dialog is built only after withSecurityQuestions has loaded the list, so it appears after a
 * short wait.
 */
private fun NativeListActivity.showForgotPasswordDialog(account: String) = withSecurityQuestions { questions ->
    val accountInput = field("通行证名称").apply { setText(account) }
    val spinner = choices(questions.map { it.text })
    val answer = field("密保答案")
    val password = field("新密码", password = true)
    val confirm = field("确认新密码", password = true)
    val status = statusText("请选择设置过的密保问题并填写答案。")
    val dialog = formDialog("找回密码", "重置密码", accountInput, spinner, answer, password, confirm, status)
    dialog.setOnShowListener {
        val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        button.setOnClickListener {
            button.isEnabled = false
            lifecycleScope.launch {
                // The spinner's labels were built from the same list in the same order, so the
                // selected position picks the matching question object.
                forgotPasswordReset(
                    accountInput.text.toString().trim(), questions[spinner.selectedItemPosition], answer,
                    password.text.toString(), confirm.text.toString(), dialog, status, button,
                )
            }
        }
    }
    dialog.show()
}

private fun NativeListActivity.showSecurityDialog() = withSecurityQuestions { questions ->
    val spinner = choices(questions.map { it.text })
    val answer = field("密保答案")
    val password = field("当前密码", password = true)
    val status = statusText("密保用于找回通行证密码。")
    val dialog = formDialog("设置密保", "保存", spinner, answer, password, status)
    dialog.setOnShowListener {
        val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        button.setOnClickListener {
            button.isEnabled = false
            lifecycleScope.launch {
                // The answer is passed both as trimmed text and as its EditText, which
                // memberSecuritySave receives along with the dialog, status and button.
                memberSecuritySave(
                    questions[spinner.selectedItemPosition], answer.text.toString().trim(), password, dialog, status, button, answer,
                )
            }
        }
    }
    dialog.show()
}

/** The server's security questions, or the app's own list when they can't be read. */
private fun NativeListActivity.withSecurityQuestions(show: (List<MemberSecurityQuestion>) -> Unit) {
    lifecycleScope.launch {
        // An error result and an empty list both fall back to SecurityQuestionOptions, whose code
        // and text entries are mapped into MemberSecurityQuestion.
        val questions = (viewModel.memberSecurityQuestions() as? AppResult.Success)?.value?.takeIf { it.isNotEmpty() }
            ?: SecurityQuestionOptions.all.map { MemberSecurityQuestion(it.code, it.text) }
        show(questions)
    }
}

internal fun NativeListActivity.showRegisterDialog(afterRegister: () -> Unit) {
    val username = field("通行证名称")
    val password = field("密码", password = true)
    val password2 = field("确认密码", password = true)
    val nickname = field("昵称")
    val status = statusText("正在准备注册验证，请稍候。")
    val dialog = formDialog("通行证注册", "注册", username, password, password2, nickname, status)
    // Kept here rather than only inside the listener, so the dismiss listener below can cancel a
    // challenge fetch that is still running.
    val challengeJob = Ref.ObjectRef<Job?>()
    dialog.setOnShowListener(
        RegisterDialogShowListener(
            dialog, status, username, Ref.ObjectRef<String?>(), password, password2, nickname, challengeJob,
            Ref.LongRef(), Ref.LongRef(), this, Ref.ObjectRef<Job?>(), afterRegister,
        ),
    )
    dialog.setOnDismissListener { challengeJob.element?.cancel() }
    dialog.show()
}

/**
 * The Ref holders arrive star-projected, so they are cast back to their element types before use.
 */
@Suppress("UNCHECKED_CAST")
internal fun NativeListActivity.onRegisterDialogShown(
    dialog: AlertDialog,
    status: TextView,
    username: EditText,
    challengeId: Ref.ObjectRef<*>,
    password: EditText,
    password2: EditText,
    nickname: EditText,
    challengeJob: Ref.ObjectRef<*>,
    readyAt: Ref.LongRef,
    expiresAt: Ref.LongRef,
    submitJob: Ref.ObjectRef<*>,
    afterRegister: () -> Unit,
) {
    // The click is wired first; then the first challenge is fetched at once, which leaves the
    // register button disabled until it is ready.
    val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
    button.setOnClickListener {
        RegisterFormSubmit(
            challengeId, username, password, password2, nickname, status, challengeJob, readyAt, expiresAt,
            button, this, submitJob, dialog, afterRegister,
        ).invoke()
    }
    showRegisterDialogPrepareChallenge(
        challengeJob as Ref.ObjectRef<Job?>, dialog, challengeId as Ref.ObjectRef<String?>, readyAt, expiresAt,
        button, status, preserveStatus = false,
    )
}

/** Fetches a registration challenge; the register button stays off until it is ready. */
internal fun NativeListActivity.showRegisterDialogPrepareChallenge(
    challengeJob: Ref.ObjectRef<Job?>,
    dialog: AlertDialog,
    registerChallengeId: Ref.ObjectRef<String?>,
    challengeReadyAt: Ref.LongRef,
    challengeExpiresAt: Ref.LongRef,
    registerButton: Button,
    status: TextView,
    preserveStatus: Boolean,
) {
    // An earlier fetch is cancelled so that only one coroutine writes the shared id and time
    // holders.
    challengeJob.element?.cancel()
    registerButton.isEnabled = false
    // When preserveStatus is true, a message already shown (such as a registration safeguard
    // error) stays in place while the new challenge loads.
    if (!preserveStatus) status.text = "正在准备注册验证，请稍候。"
    challengeJob.element = lifecycleScope.launch {
        awaitRegisterChallenge(
            registerChallengeId, challengeReadyAt, challengeExpiresAt, dialog, registerButton, preserveStatus, status, null,
        )
    }
}

@Suppress("UNCHECKED_CAST")
internal fun NativeListActivity.submitRegisterForm(
    challengeId: Ref.ObjectRef<*>,
    username: EditText,
    password: EditText,
    password2: EditText,
    nickname: EditText,
    status: TextView,
    challengeJob: Ref.ObjectRef<*>,
    readyAt: Ref.LongRef,
    expiresAt: Ref.LongRef,
    button: Button,
    submitJob: Ref.ObjectRef<*>,
    dialog: AlertDialog,
    afterRegister: () -> Unit,
) {
    val idRef = challengeId as Ref.ObjectRef<String?>
    val jobRef = challengeJob as Ref.ObjectRef<Job?>
    val id = idRef.element
    // A challenge serves one submission; an expired one is fetched again.
    if (id.isNullOrBlank() || SystemClock.elapsedRealtime() >= expiresAt.element) {
        showRegisterDialogPrepareChallenge(jobRef, dialog, idRef, readyAt, expiresAt, button, status, false)
        return
    }
    button.isEnabled = false
    // The shared id is cleared before sending; the local id still goes to submitRegistration, but
    // any later submit must fetch a fresh challenge.
    idRef.element = null
    (submitJob as Ref.ObjectRef<Job?>).element = lifecycleScope.launch {
        submitRegistration(
            username.text.toString(), password.text.toString(), password2.text.toString(), nickname.text.toString(),
            id, dialog, afterRegister, status, jobRef, idRef, readyAt, expiresAt, button,
        )
    }
}

/**
 * The match is on the exact message text; any other wording is not treated as a registration
 * safeguard error.
 */
internal fun NativeListActivity.isRegistrationSecurityError(message: String): Boolean =
    message in REGISTRATION_SECURITY_ERRORS

/** The email login/registration page; its draft and challenge live in the view model's session. */
private fun NativeListActivity.showEmailAuthPage() {
    val session = viewModel.emailAuthSession
    // Marks the page open; startEmailCountdown checks isPageOpen before re-posting, so its loop
    // ends once the page is closed.
    session.open()
    val email = field("邮箱地址").apply {
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        setText(session.email)
        // While a challenge is outstanding the address is locked, so the code is verified against
        // the address it was sent to.
        isEnabled = session.challengeId.isBlank()
        addTextChangedListener(EmailDraftWatcher(session))
    }
    val nickname = field("昵称，新注册时使用").apply {
        setText(session.nickname)
        addTextChangedListener(EmailNicknameWatcher(session))
    }
    val code = field("邮箱验证码").apply { inputType = InputType.TYPE_CLASS_NUMBER }
    val status = statusText(session.status)
    lateinit var send: Button
    // lateinit lets the click lambda disable the very button it belongs to.
    send = actionButton("获取验证码") {
        send.isEnabled = false
        viewModel.emailSendCode(email.text.toString().trim())
        // The status is copied from the session right after the call; later changes arrive through
        // the emailAuthEvents collector.
        updateEmailAuthStatus(status, session.status)
    }
    lateinit var verify: Button
    verify = actionButton("登录或注册") {
        verify.isEnabled = false
        viewModel.emailVerify(session.email, session.challengeId, code.text.toString().trim())
        updateEmailAuthStatus(status, session.status)
    }
    // Verification needs the challenge from a sent code, so the button starts enabled only when
    // the session already holds one.
    verify.isEnabled = session.challengeId.isNotBlank()
    val close = actionButton("返回会员中心") { closeEmailAuthPage("email_auth") }
    showRows("邮箱登录注册", emptyList(), footer = column(email, nickname, send, code, verify, status, close), onOpen = { _, _ -> })
    startEmailCountdown(send)
    // A collector left from an earlier visit is cancelled, so only one collector handles the
    // events.
    emailAuthCollectorJob?.cancel()
    emailAuthCollectorJob = lifecycleScope.launch {
        viewModel.emailAuthEvents.collect(NativeListActivityEmailAuthCollector(this@showEmailAuthPage, email, status, send, verify, code))
    }
    // A challenge for a possible new account is fetched up front when the session holds none that
    // is valid at the current time.
    if (!session.hasRegistrationChallenge(SystemClock.elapsedRealtime())) prepareEmailRegistrationChallenge(status)
}

internal fun NativeListActivity.updateEmailAuthStatus(localStatus: TextView, message: String) {
    localStatus.text = message
    localStatus.announceForAccessibility(message)
}

/** The send button waits out the resend deadline, counting down each second. */
internal fun NativeListActivity.startEmailCountdown(sendButton: Button) {
    val session = viewModel.emailAuthSession
    val remaining = session.remainingResendSeconds(SystemClock.elapsedRealtime())
    // The button also stays disabled while a send is in progress, even after the countdown has run
    // out.
    sendButton.isEnabled = remaining == 0 && !viewModel.emailAuthSending
    sendButton.text = if (remaining > 0) "重新获取（${remaining}秒）" else "获取验证码"
    // Each tick recomputes the seconds from the session deadline instead of counting down locally.
    // For example, remaining 3 shows 3 seconds and posts again in 1,000 ms, and the loop stops at
    // 0 or once the page is closed.
    if (remaining > 0) sendButton.postDelayed({ if (session.isPageOpen) startEmailCountdown(sendButton) }, 1_000L)
}

/** A message of the email page; focus goes to [focus] once it is closed, then [afterDismiss] runs. */
internal fun NativeListActivity.showEmailAuthDialog(message: String, focus: View?, afterDismiss: (() -> Unit)? = null) {
    AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton("确定", null)
        .setOnDismissListener {
            // Runs on every dismissal, by the button or by cancelling, so the screen reader
            // returns to the given view.
            focus?.let(::restoreAccessibilityFocus)
            afterDismiss?.invoke()
        }
        .show()
}

internal fun NativeListActivity.closeEmailAuthPage(focusId: String) {
    // Stops event handling and pending requests before the session closes, then sets the member
    // center's focus row before going back.
    emailAuthCollectorJob?.cancel()
    viewModel.cancelEmailAuthRequests()
    viewModel.emailAuthSession.close()
    pendingMemberFocusId = focusId
    goBack()
}

/** A new account made by email needs a registration challenge, kept in the session. */
internal fun NativeListActivity.prepareEmailRegistrationChallenge(localStatus: TextView) {
    lifecycleScope.launch {
        when (val result = viewModel.registrationChallenge()) {
            is AppResult.Success -> viewModel.emailAuthSession.saveRegistrationChallenge(
                result.value.challengeId, result.value.notBeforeSeconds, result.value.expiresSeconds, SystemClock.elapsedRealtime(),
            )
            is AppResult.Error -> updateEmailAuthStatus(localStatus, result.message)
        }
    }
}

internal fun NativeListActivity.showCheckInResult(result: CheckInResult) {
    // The first line of the formatted check-in text is dropped and the rest become the page's
    // rows.
    showTextPage("每日签到", CheckInTextFormatter.format(result).lines().drop(1))
}

private fun NativeListActivity.showMemberInfo() =
    loadPage("正在读取会员信息，请稍候。", { viewModel.member() }) { renderMemberInfo(it) }

private fun NativeListActivity.renderMemberInfo(member: Member) {
    currentMember = member
    // The formatted info is split on blank lines, so each paragraph becomes one read-only row.
    showTextPage("会员信息", MemberInfoFormatter.format(member).split("\n\n"), listOf(AccessibleRow("member_nickname", "设置昵称"))) {
        showNicknameDialog(fromInfo = true)
    }
}

private fun NativeListActivity.showNicknameDialog(fromInfo: Boolean) {
    lifecycleScope.launch {
        // The member is read again each time the dialog is asked for, so the cooldown check uses
        // current data.
        val member = when (val result = viewModel.member()) {
            is AppResult.Success -> result.value
            is AppResult.Error -> return@launch showMessage(result.message)
        }
        if (!member.canChangeNickname) {
            // A non-blank date X adds the suffix "，可在X后修改"; a null or blank date adds nothing.
            val after = member.nicknameChangeAvailableAt?.takeIf { it.isNotBlank() }?.let { "，可在${it}后修改" }.orEmpty()
            return@launch showMessage("当前仍在昵称修改冷却期$after。")
        }
        val input = field("新昵称，2至16个字")
        val status = statusText("当前昵称：${member.nickname.orEmpty()}")
        val dialog = formDialog("设置昵称", "保存", input, status)
        // The dialog goes through a Ref holder because NicknameSave takes it in that form.
        val dialogRef = Ref.ObjectRef<AlertDialog>().apply { element = dialog }
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                NicknameSave(this@showNicknameDialog, fromInfo, input, status, member, dialogRef).invoke()
            }
        }
        dialog.show()
    }
}

/** Saves the nickname; the page it was asked from (info or center) shows the new one. */
internal fun NativeListActivity.saveNickname(fromInfo: Boolean, input: EditText, status: TextView, member: Member, dialogRef: Ref.ObjectRef<*>) {
    // The holder is star-projected, so its element is cast back to the dialog.
    val dialog = dialogRef.element as AlertDialog
    val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE).apply { isEnabled = false }
    lifecycleScope.launch {
        when (val result = viewModel.updateMemberNickname(input.text.toString())) {
            is AppResult.Success -> {
                dialog.dismiss()
                // Opened from the info page, that page is redrawn with the returned member;
                // otherwise the center is redrawn with focus on the nickname row.
                if (fromInfo) renderMemberInfo(result.value) else {
                    currentMember = result.value
                    pendingMemberFocusId = "member_nickname"
                    renderMemberCenter(currentRechargeEnabled)
                }
                // The old name comes from the member read when the dialog opened, and the new one
                // from the server's result.
                showInlineStatus("昵称已由${member.nickname.orEmpty()}修改为${result.value.nickname.orEmpty()}。")
            }
            is AppResult.Error -> {
                status.text = result.message
                button.isEnabled = true
            }
        }
    }
}

private fun NativeListActivity.openRankRow(row: AccessibleRow) {
    // The rank type is the id without its prefix; for example, an id of member_rank_X gives type
    // X. The back row is matched before any type is used.
    val type = row.id.removePrefix("member_rank_")
    when (row.id) {
        "member_rank_back_center" -> goBack()
        else -> navigate { showRank(type) }
    }
}

private fun NativeListActivity.showRank(type: String) {
    loadPage("正在读取${MemberRankRowsBuilder.rankTitle(type)}，请稍候。", { viewModel.memberRank(type) }) { rank ->
        showRows(
            rank.title.ifBlank { MemberRankRowsBuilder.rankTitle(type) },
            MemberRankRowsBuilder.result(rank),
            onOpen = { row, _ -> if (row.id == "member_rank_refresh") showRank(type) else goBack() },
        )
    }
}

/** 最新公告 (or 操作帮助): articles of the member announcement category, 20 a page. */
private fun NativeListActivity.showLatestNotices(subcategoryId: String, page: Int) {
    loadPage("正在读取公告，请稍候。", { viewModel.articles(MemberNoticeRowsBuilder.ROOT_CATEGORY_ID, subcategoryId, page) }) { articles ->
        val latest = subcategoryId == MemberNoticeRowsBuilder.LATEST_SUBCATEGORY_ID
        showRows(
            if (latest) "最新公告" else "操作帮助",
            if (latest) MemberNoticeRowsBuilder.buildHome(articles, page) else MemberNoticeRowsBuilder.buildSubcategory(articles, page),
            onOpen = { row, _ ->
                when (row.id) {
                    "prev_page" -> replacePage { showLatestNotices(subcategoryId, page - 1) }
                    "next_page" -> replacePage { showLatestNotices(subcategoryId, page + 1) }
                    "notice_help" -> navigate { showLatestNotices(MemberNoticeRowsBuilder.HELP_SUBCATEGORY_ID, 1) }
                    "back_member_center", "back_latest_notice" -> goBack()
                    "empty" -> Unit
                    else -> navigate { showArticle(MemberNoticeRowsBuilder.articleId(row.id)) }
                }
            },
        )
    }
}

private fun NativeListActivity.showArticle(id: String) {
    loadPage("正在打开公告，请稍候。", { viewModel.article(id) }) { article ->
        with(article) { showTextPage(title.orEmpty(), listOfNotNull(date) + contentText.orEmpty().split("\n")) }
    }
}

/** A page of read-only lines, then [extra] rows (opened by [onOpen]) and a row back. */
private fun NativeListActivity.showTextPage(
    title: String,
    lines: List<String>,
    extra: List<AccessibleRow> = emptyList(),
    onOpen: (AccessibleRow) -> Unit = {},
) {
    // Blank lines are dropped before indexing, so the ids run without gaps: for example, lines a,
    // blank, b give line_0 for a and line_1 for b.
    val rows = lines.filter { it.isNotBlank() }.mapIndexed { index, line -> AccessibleRow("line_$index", line.trim(), readOnly = true) }
    // The back row is always appended last; any other row id, including the extra rows, goes to
    // onOpen.
    showRows(title, rows + extra + AccessibleRow("back", "返回"), onOpen = { row, _ -> if (row.id == "back") goBack() else onOpen(row) })
}

/** Draws a page again without losing the status line's message (progress texts aside). */
internal inline fun NativeListActivity.keepingStatus(keep: Boolean = true, render: () -> Unit) {
    // The message is dropped when keep is false or when it begins with 正在, the progress texts; for
    // example, a loading text is not carried over after the page is drawn.
    val message = statusView.text.toString().takeUnless { !keep || it.startsWith("正在") }.orEmpty()
    render()
    if (message.isNotBlank()) showInlineStatus(message, false)
}

/** Moves the screen reader to the row with this id once the list is drawn. */
internal fun NativeListActivity.focusRow(id: String) {
    // The decor view is searched for the first RecyclerView; without one there is nothing to
    // focus.
    val list = findRowList(window.decorView) ?: return
    // Returns quietly when the adapter is of another type or no row has this id.
    val index = (list.adapter as? AccessibleRowAdapter)?.rows?.indexOfFirst { it.id == id }?.takeIf { it >= 0 } ?: return
    list.scrollToPosition(index)
    // Posted so the item view exists after the scroll has been laid out before accessibility focus
    // moves to it.
    list.post { list.findViewHolderForAdapterPosition(index)?.itemView?.let(::restoreAccessibilityFocus) }
}

/**
 * Searches depth-first in child order and returns the first RecyclerView it finds.
 */
private fun findRowList(view: View): RecyclerView? = when (view) {
    is RecyclerView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findRowList(view.getChildAt(it)) }
    else -> null
}

internal fun NativeListActivity.field(hint: String, password: Boolean = false): EditText = EditText(this).apply {
    this.hint = hint
    // The password variation masks the typed characters.
    if (password) inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
}

internal fun NativeListActivity.choices(labels: List<String>): Spinner = Spinner(this).apply {
    // Each label becomes one dropdown entry, in list order, so a selected position matches an
    // index into the same list.
    adapter = ArrayAdapter(this@choices, android.R.layout.simple_spinner_dropdown_item, labels)
}

/** A dialog of form views; the caller sets the positive button's click once it is shown. */
internal fun NativeListActivity.formDialog(title: String, positive: String, vararg views: View): AlertDialog =
    AlertDialog.Builder(this)
        .setTitle(title)
        .setView(column(*views))
        .setPositiveButton(positive, null)
        .setNegativeButton("取消", null)
        .create()
