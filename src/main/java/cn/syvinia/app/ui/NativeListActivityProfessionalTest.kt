/*
 * Drives the 测评 section: a status gate, the professional scales, answering them, scoring, saving,
 * and the saved records. Answers live in viewModel.assessmentSession, which persists across each
 * re-render of the question page. It is paused after scoring and cleared only after a successful
 * save. A saved record page registers itself through currentRenderer and assessmentDetailPage, so
 * charge states from viewModel reach it only while it is on screen. Deleting a record passes a row
 * id through pendingAssessmentFocusId, so the reloaded history focuses that row once.
 */
package cn.syvinia.app.ui

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import cn.syvinia.app.model.AssessmentRecordDetail
import cn.syvinia.app.model.AssessmentResult
import cn.syvinia.app.model.AssessmentScalePolicy
import cn.syvinia.app.repository.AppResult
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

// 测评: the availability gate, the professional scales, their records.

internal fun NativeListActivity.showProfessionalTestHome() {
    loadPage("正在检查测评状态，请稍候。", { viewModel.assessmentStatus() }) { status ->
        if (!status.allowed || (!status.enabled && !status.memberWhitelisted)) {
            showBlocks("测评", listOf(status.maintenanceMessage))
            return@loadPage
        }
        showRows("测评", ProfessionalTestRowsBuilder.homeRows(), onOpen = { row, _ ->
            when (row.id) {
                "professional_assessment" -> navigate { lifecycleScope.launch { loadAssessmentScales() } }
                "fun_tests" -> navigate { showFunTestList() }
                "ky_learning" -> navigate { showKyLearningHome() }
            }
        })
    }
}

internal fun NativeListActivity.showAssessmentScaleLoadError() {
    showBlocks("专业测评", listOf("量表加载失败，请检查网络后重试。"), actionButton("重新加载") {
        lifecycleScope.launch { loadAssessmentScales() }
    })
}

internal fun NativeListActivity.renderPsychologicalAssessmentHome() {
    showRows("专业测评", ProfessionalTestRowsBuilder.psychologicalRows(), onOpen = { row, _ ->
        if (row.id == "history") navigate { showAssessmentHistory() } else navigate { renderAssessmentScale(row.id) }
    })
}

private fun NativeListActivity.renderAssessmentScale(scaleId: String) {
    // A scale the view model does not return still gets a titled page, using the policy's default
    // name for the id.
    val scale = viewModel.assessmentScale(scaleId)
    if (scale == null) {
        showBlocks(AssessmentScalePolicy.defaultName(scaleId), listOf("该量表暂未开放。"))
        return
    }
    showRows(scale.name, ProfessionalTestRowsBuilder.scaleRows(), onOpen = { row, _ ->
        when (row.id) {
            "intro" -> navigate { showBlocks(scale.name, listOf(AssessmentScalePolicy.introduction(scale))) }
            "start" -> navigate { startAssessmentQuestions(scaleId) }
            "history" -> navigate { showAssessmentHistory() }
            "back" -> goBack()
        }
    })
}

/** Loads the questions; an unfinished session of the same scale goes on where it stopped. */
private fun NativeListActivity.startAssessmentQuestions(scaleId: String) {
    loadPage("正在加载题目，请稍候。", { viewModel.assessmentQuestions(scaleId) }) { set ->
        val session = viewModel.assessmentSession
        session.attach(set)
        // start runs only when no answer is still UNANSWERED_VALUE, which includes an empty list.
        // So a fully answered earlier round begins again, while a partly answered one keeps its
        // answers. resume is called in both cases.
        if (session.answers.none { it == AssessmentSessionState.UNANSWERED_VALUE }) session.start(set)
        session.resume()
        renderAssessmentQuestion()
    }
}

private fun NativeListActivity.renderAssessmentQuestion() {
    val session = viewModel.assessmentSession
    val set = session.questionSet ?: return
    val index = session.questionIndex
    // The session's questionIndex is trusted to lie within the attached set's questions.
    val question = set.questions[index]
    val chosen = session.answers.getOrNull(index)
    val rows = listOf(AccessibleRow("question", "第${index + 1}题，共${set.questions.size}题：${question.text}", readOnly = true)) +
        question.options.map { AccessibleRow("option_${it.value}", it.text, if (it.value == chosen) "已选" else "") }
    val buttons = mutableListOf<View>()
    if (index > 0) buttons += actionButton("上一题") { session.moveTo(index - 1); renderAssessmentQuestion() }
    // 下一题 appears only once the current question has an answer, so the member cannot skip ahead
    // unanswered.
    if (index < set.questions.lastIndex && chosen != AssessmentSessionState.UNANSWERED_VALUE) {
        buttons += actionButton("下一题") { session.moveTo(index + 1); renderAssessmentQuestion() }
    }
    // 提交 appears only when every question has an answer, whatever question is on screen.
    if (session.answers.none { it == AssessmentSessionState.UNANSWERED_VALUE }) {
        buttons += actionButton("提交") { submitAssessmentAnswers(set.scaleId) }
    }
    // The question row's id has no number after removing the prefix, so it is ignored. When
    // selectAnswer refuses a value, nothing happens. After a choice the page moves on one
    // question, but on the last question it redraws in place and prompts to submit. With 10
    // questions, choosing at index 9 stays at 9.
    showRows(set.scaleName, rows, footer = column(*buttons.toTypedArray()), onOpen = { row, _ ->
        val value = row.id.removePrefix("option_").toIntOrNull() ?: return@showRows
        if (!session.selectAnswer(value)) return@showRows
        if (index < set.questions.lastIndex) session.moveTo(index + 1)
        renderAssessmentQuestion()
        if (index == set.questions.lastIndex) showInlineStatus("已完成全部题目，请提交。")
    })
}

private fun NativeListActivity.submitAssessmentAnswers(scaleId: String) {
    // The answers are read now, before scoring; pause runs only after a successful score.
    val answers = viewModel.assessmentSession.answers
    loadPage("正在计算结果，请稍候。", { viewModel.assessmentScore(scaleId, answers) }) { result ->
        viewModel.assessmentSession.pause()
        replacePage { renderAssessmentResult(result) }
    }
}

/** The score of the answers just given: save it (free) or ask for the paid 深度解读 at once. */
private fun NativeListActivity.renderAssessmentResult(result: AssessmentResult) {
    // lateinit lets the button's own click handler hand the button itself to
    // launchAssessmentReportQuote.
    lateinit var deep: Button
    val save = actionButton("保存到我的测评") { saveAssessmentResult(result) }
    deep = actionButton("深度解读") { launchAssessmentReportQuote("", true, false, result, deep) }
    showBlocks("测评结果", assessmentResultBlocks(result), save, deep)
}

private fun NativeListActivity.saveAssessmentResult(result: AssessmentResult) {
    val session = viewModel.assessmentSession
    showInlineStatus("正在保存本次测评；保存本身不扣积分。")
    lifecycleScope.launch {
        // The answers are saved from the session, not from the result; the session is still held
        // because submitting only paused it.
        when (val saved = viewModel.assessmentSave(result.scaleId, session.answers)) {
            is AppResult.Success -> {
                val recordId = saved.value.recordId
                // The detail falls back in turn: first the one in the save response, then one
                // fetched by record id, then a minimal one built from the record id and the result
                // already on screen.
                val detail = saved.value.detail
                    ?: (viewModel.assessmentDetail(recordId) as? AppResult.Success)?.value
                    ?: AssessmentRecordDetail(recordId = recordId, result = result)
                // The session is cleared only after a successful save, so the next start of any
                // scale begins fresh.
                session.clear()
                renderAssessmentDetail(detail, saved.value.message.ifBlank { "已保存到我的测评。" })
            }
            is AppResult.Error -> showInlineStatus(saved.message)
        }
    }
}

internal fun assessmentResultBlocks(result: AssessmentResult): List<String> = buildList {
    // A whole number prints without decimals; others print with two. For example, 12.0 gives "12"
    // and 12.345 gives "12.35".
    fun number(value: Double) = if (value % 1.0 == 0.0) value.toLong().toString() else "%.2f".format(value)
    add("量表：${AssessmentScalePolicy.resultDisplayName(result)}")
    add("原始分：${number(result.rawScore)}")
    add("${AssessmentScalePolicy.scoreLabel(result.scaleId)}：${number(result.standardScore)}")
    if (result.riskLevel.isNotBlank()) add("结果：${result.riskLevel}")
    if (result.basicSummary.isNotBlank()) add(result.basicSummary)
    if (result.basicInterpretation.isNotBlank()) add("解读：\n${result.basicInterpretation}")
    // A null dimension score or average prints as 0.
    result.dimensionScores.values.forEach { add("${it.label}：${number(it.score ?: 0.0)}，均分${number(it.average ?: 0.0)}") }
    // Safety signals are listed only when the safety result reports that it was triggered.
    result.safety?.takeIf { it.triggered }?.signals?.forEach { add("安全提示：${it.message}") }
    if (result.deepReport.isNotBlank()) add("深度解读：\n${result.deepReport}")
    if (result.wenAnswer.isNotBlank()) add("问爱：\n${result.wenAnswer}")
}

private fun NativeListActivity.showAssessmentHistory() {
    loadPage("正在加载我的测评，请稍候。", { viewModel.assessmentHistory() }) { records ->
        val rows = records.map { AccessibleRow("assessment_record_${it.recordId}", it.spokenTitle) }
            .ifEmpty { listOf(AccessibleRow("assessment_empty", "还没有测评记录", readOnly = true)) }
        showRows("我的测评", rows, onOpen = { row, _ ->
            val recordId = row.id.removePrefix("assessment_record_")
            navigate { showAssessmentDetail(recordId) }
        })
        // indexOfFirst gives -1 when the focused id is not in the list, and focusRow ignores that.
        // The id is cleared after one use either way.
        pendingAssessmentFocusId?.let { id -> focusRow(rows.indexOfFirst { it.id == id }) }
        pendingAssessmentFocusId = null
    }
}

private fun NativeListActivity.showAssessmentDetail(recordId: String) {
    loadPage("正在加载测评记录，请稍候。", { viewModel.assessmentDetail(recordId) }) { renderAssessmentDetail(it, "") }
}

/**
 * Draws a saved record in place of the page on screen, which then reloads it when back returns to
 * it. The charge states of its 深度解读 reach it while it is on screen.
 */
internal fun NativeListActivity.renderAssessmentDetail(detail: AssessmentRecordDetail, status: String) {
    // The page lambda reloads the record by id. Because the same instance is stored in both
    // currentRenderer and assessmentDetailPage, the identity check at 239 passes only while this
    // page is the current renderer.
    val page: () -> Unit = { showAssessmentDetail(detail.recordId) }
    currentRenderer = page
    assessmentDetailPage = page
    currentAssessmentDetail = detail
    currentAssessmentRecordId = detail.recordId
    // At most one collector runs at a time and it outlives re-renders. Its filter reads the fields
    // at each emission, so states arriving while another page is shown are dropped.
    if (assessmentChargeJob?.isActive != true) {
        assessmentChargeJob = lifecycleScope.launch {
            viewModel.assessmentReportChargeStates
                .filter { currentRenderer === assessmentDetailPage }
                .collect(AssessmentReportChargeStateCollector(this@renderAssessmentDetail))
        }
    }
    val buttons = mutableListOf<Button>()
    // The charge state is read once per render to choose the label and action of the deep-report
    // button.
    val state = viewModel.assessmentReportChargeStates.value[detail.recordId]
    if (detail.deepReport.isBlank()) {
        lateinit var deep: Button
        // A PENDING or UNKNOWN charge offers a check instead of a new quote. When
        // resumeAssessmentReportCharge returns false, only a status is shown.
        deep = if (state?.phase == AssessmentReportChargePhase.PENDING || state?.phase == AssessmentReportChargePhase.UNKNOWN) {
            actionButton("核对深度解读结果") {
                if (!viewModel.resumeAssessmentReportCharge(detail.recordId)) showInlineStatus("原报价正在处理中，请勿重新生成。")
            }
        } else {
            actionButton("深度解读") { launchAssessmentReportQuote(detail.recordId, false, true, detail.result, deep) }
        }
        // The tags "deep" and "back" are what pendingAssessmentFocusId is matched against at 265
        // to restore focus to a button.
        deep.tag = "deep"
        buttons += deep
    }
    if (detail.wenAnswer.isBlank()) buttons += actionButton("问爱") { startAssessmentWen(detail) }
    buttons += actionButton("复制完整测评资料") { shareAssessment(detail.recordId) }
    buttons += actionButton("删除记录") { confirmThen("删除记录", "确定删除这条测评记录吗？") { deleteAssessment(detail.recordId) } }
    buttons += actionButton("返回") { goBack() }.apply { tag = "back" }
    // The test time leads the blocks only when createdAt is not blank.
    val blocks = listOfNotNull(detail.createdAt.takeIf { it.isNotBlank() }?.let { "测评时间：$it" }) + assessmentResultBlocks(detail.result)
    showBlocks(detail.scaleName.ifBlank { "测评记录" }, blocks, *buttons.toTypedArray())
    if (status.isNotBlank()) showInlineStatus(status)
    // post waits until the new buttons are laid out before focus is restored.
    pendingAssessmentFocusId?.let { id -> buttons.firstOrNull { it.tag == id }?.let { button -> button.post { restoreAccessibilityFocus(button) } } }
    pendingAssessmentFocusId = null
}

private fun NativeListActivity.shareAssessment(recordId: String) {
    lifecycleScope.launch {
        when (val share = viewModel.assessmentShare(recordId)) {
            is AppResult.Success -> showInlineStatus(
                if (copyAssessmentShareText(this@shareAssessment, share.value.shareText)) "完整测评资料已复制。" else "复制失败，请稍后重试。",
            )
            is AppResult.Error -> showInlineStatus(share.message)
        }
    }
}

/** Deletes a record and opens the history with the focus on the record that took its place. */
private suspend fun NativeListActivity.deleteAssessment(recordId: String) {
    // The history is read before deleting so the row to focus afterwards can be chosen; a failed
    // read counts as an empty list.
    val before = (viewModel.assessmentHistory() as? AppResult.Success)?.value.orEmpty()
    when (val deleted = viewModel.assessmentDelete(recordId)) {
        is AppResult.Success -> {
            currentAssessmentDetail = null
            // The chosen id waits in pendingAssessmentFocusId until showAssessmentHistory has
            // drawn its rows.
            pendingAssessmentFocusId = assessmentHistoryFocusAfterDeletion(before, recordId)
            replacePage { showAssessmentHistory() }
            showInlineStatus(deleted.value.message.ifBlank { "测评记录已删除。" })
        }
        is AppResult.Error -> showInlineStatus(deleted.message)
    }
}

/** Moves the accessibility focus to the row at [index] of the list on screen. */
internal fun NativeListActivity.focusRow(index: Int) {
    if (index < 0) return
    // A depth-first search returns the first RecyclerView under the given view.
    fun find(view: View): RecyclerView? = view as? RecyclerView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
    val list = find(window.decorView) ?: return
    list.scrollToPosition(index)
    // The row's view exists only after the scroll has been laid out, hence post; if the position
    // still has no view, no focus moves.
    list.post { list.layoutManager?.findViewByPosition(index)?.let(::restoreAccessibilityFocus) }
}
