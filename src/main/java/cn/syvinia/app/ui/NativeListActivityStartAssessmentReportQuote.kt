/*
 * Fetches a deep-interpretation report quote for an assessment record. When saveFirst is set, it
 * first saves the current session to get the record id and detail. Save and quote outcomes are
 * reported through updateAssessmentActionStatus, and a complete quote is passed to
 * showAssessmentReportQuote. Unless that hand-off is reached, the finally block re-enables the
 * trigger button and restores its focus; assessmentReportJob is cleared on every exit.
 */
package cn.syvinia.app.ui

import android.widget.Button
import cn.syvinia.app.model.AssessmentRecordDetail
import cn.syvinia.app.model.AssessmentResult
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.startAssessmentReportQuote(
    recordId: String,
    saveFirst: Boolean,
    fromDetail: Boolean,
    result: AssessmentResult,
    triggerButton: Button
) {
    // Set once the quote dialog takes over the trigger button
    var switchedToDetail = false
    try {
        var targetRecordId = recordId

        if (saveFirst) {
            updateAssessmentActionStatus(fromDetail, "正在保存本次测评；保存本身不扣积分。")
            val session = viewModel.assessmentSession
            val saveResult = when {
                // Only the pbi_parenting scale in parent-column mode saves parentAnswers; every
                // other case saves answers.
                result.scaleId.equals("pbi_parenting", ignoreCase = true) && session.isParentColumns ->
                    assessmentReportGateway.assessmentSave(result.scaleId, session.parentAnswers)
                else ->
                    assessmentReportGateway.assessmentSave(result.scaleId, session.answers)
            }
            when (saveResult) {
                is AppResult.Success -> {
                    targetRecordId = saveResult.value.recordId
                    // A blank record id counts as an unreadable response, so the function stops
                    // before any quote is requested.
                    if (targetRecordId.isBlank()) {
                        updateAssessmentActionStatus(
                            fromDetail,
                            "心理测评接口返回了无法识别的数据，本次操作未完成，也未扣除积分。"
                        )
                        return
                    }
                    currentAssessmentRecordId = targetRecordId
                    // If the save response has no detail, the detail is fetched; if that fetch
                    // fails, a minimal detail is built from the record id and the local result so
                    // rendering still has data.
                    currentAssessmentDetail = saveResult.value.detail
                        ?: when (val detailResult = assessmentReportGateway.assessmentDetail(targetRecordId)) {
                            is AppResult.Success -> detailResult.value
                            is AppResult.Error -> AssessmentRecordDetail(recordId = targetRecordId, result = result)
                        }
                    // Outside the detail screen, the saved record is rendered as a detail view,
                    // and pending focus is set to back.
                    if (!fromDetail) {
                        pendingAssessmentFocusId = "back"
                        renderAssessmentDetail(
                            currentAssessmentDetail!!,
                            "本次测评已保存，正在获取深度解读报价。保存本身不扣积分。"
                        )
                    }
                }
                is AppResult.Error -> {
                    updateAssessmentActionStatus(fromDetail, saveResult.message)
                    return
                }
            }
        }
        updateAssessmentActionStatus(fromDetail, "正在获取深度解读报价。")

        val quoteResult = assessmentReportQuote(targetRecordId)
        when (quoteResult) {
            is AppResult.Success -> {
                val quote = quoteResult.value.billing
                // A missing billing object, or one that fails isCompleteAssessmentQuote, is
                // reported as an error instead of being shown.
                if (quote == null || !isCompleteAssessmentQuote(quote)) {
                    updateAssessmentActionStatus(
                        fromDetail,
                        "缺少有效报价，本次操作未完成，也未扣除积分。请重新获取报价。"
                    )
                } else {
                    // Set before the call, so the finally block leaves the button alone even if
                    // showAssessmentReportQuote throws.
                    switchedToDetail = true
                    showAssessmentReportQuote(
                        targetRecordId,
                        result,
                        fromDetail,
                        quote,
                        triggerButton
                    )
                }
            }
            is AppResult.Error -> updateAssessmentActionStatus(fromDetail, quoteResult.message)
        }
    } finally {
        assessmentReportJob = null
        if (!switchedToDetail) {
            triggerButton.isEnabled = true
            // Posting delays the focus restore until the view's queue runs, after the enable has
            // been applied.
            triggerButton.post { restoreAccessibilityFocus(triggerButton) }
        }
    }
}
