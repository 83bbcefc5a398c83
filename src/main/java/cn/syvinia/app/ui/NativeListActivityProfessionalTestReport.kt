/*
 * Drives the paid 深度解读 and the 问爱 answer of an assessment result from the list activity. A report
 * starts in launchAssessmentReportQuote, which disables the trigger button and runs
 * startAssessmentReportQuote in lifecycleScope under assessmentReportJob.
 * showAssessmentReportQuote builds the priced dialog, and its show listener wires the confirm
 * button through confirmAssessmentReportQuote. A shared confirmed flag decides whether closing the
 * dialog gives the button back, and currentAssessmentRecordId, set when the dialog is built, is
 * the record the charge uses. 问爱 runs as one coroutine: prepare, a dry-run quote, a confirm
 * dialog, the charged answer, then a save to the record.
 */
package cn.syvinia.app.ui

import android.content.DialogInterface
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.AssessmentBilling
import cn.syvinia.app.model.AssessmentRecordDetail
import cn.syvinia.app.model.AssessmentReportResult
import cn.syvinia.app.model.AssessmentResult
import cn.syvinia.app.repository.AppResult
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

// 测评: the paid 深度解读 and 问爱 of a result.

/** Starts the quote of a 深度解读 unless one is already being fetched. */
internal fun NativeListActivity.launchAssessmentReportQuote(
    recordId: String,
    saveFirst: Boolean,
    fromDetail: Boolean,
    result: AssessmentResult,
    button: Button,
) {
    // The active check stops a second tap from starting a parallel quote; with no job yet, or one
    // finished or cancelled, a new one starts.
    if (assessmentReportJob?.isActive == true) return
    // The button stays disabled through the quote; in this file it comes back only when the dialog
    // closes unconfirmed or the charge is refused.
    button.isEnabled = false
    // Keeping the job is what makes the isActive guard work, and lifecycleScope cancels it with
    // the activity.
    assessmentReportJob = lifecycleScope.launch { startAssessmentReportQuote(recordId, saveFirst, fromDetail, result, button) }
}

internal fun NativeListActivity.updateAssessmentActionStatus(fromDetail: Boolean, message: String) {
    showInlineStatus(message)
}

/**
 * The gateway's AppResult is returned unchanged, so callers branch on Success and Error.
 */
internal suspend fun NativeListActivity.assessmentReportQuote(recordId: String): AppResult<AssessmentReportResult> =
    assessmentReportGateway.assessmentReportQuote(recordId)

/** A quote can be confirmed only with its id, its price and an open confirmation. */
internal fun isCompleteAssessmentQuote(quote: AssessmentBilling): Boolean =
    quote.quoteId.isNotBlank() && quote.confirmRequired == true && quote.charged == false && quote.displayCoins != null

/**
 * Whole amounts lose their decimals and others keep two, formatted in the default locale: 12.0
 * gives "12", 12.5 gives "12.50" and null gives an empty string.
 */
private fun points(value: Double?): String =
    value?.let { if (it % 1.0 == 0.0) it.toLong().toString() else "%.2f".format(it) }.orEmpty()

/** The quote dialog; its confirm button (lambda961) hands the charge to the view model's guard. */
internal fun NativeListActivity.showAssessmentReportQuote(
    recordId: String,
    result: AssessmentResult,
    fromDetail: Boolean,
    quote: AssessmentBilling,
    triggerButton: Button,
) {
    // The confirm handler reads the record id from this activity field, not from a parameter, so
    // it has to be set before the dialog can be confirmed.
    currentAssessmentRecordId = recordId
    val unit = PointTerm.name
    // With displayCoins 30, balanceBefore 100 and projectedBalanceAfter 70, the text reads
    // "生成深度解读将扣除 30 <unit>，当前余额 100 <unit>，扣除后余额 70 <unit>。". Missing balances drop their clause,
    // and a shortage and the failure policy are added at the end.
    val message = buildString {
        if (quote.isVip == true) append("会员价。")
        append("生成深度解读将扣除 ${points(quote.displayCoins)} $unit")
        quote.balanceBefore?.let { append("，当前余额 ${points(it)} $unit") }
        quote.projectedBalanceAfter?.let { append("，扣除后余额 ${points(it)} $unit") }
        append("。")
        if (quote.canAfford == false) append("当前余额不足。")
        if (quote.failurePolicy.isNotBlank()) append(quote.failurePolicy)
    }
    // One flag object is shared by the confirm handler, which sets it, and the dismiss listener,
    // which reads it.
    val confirmed = Ref.BooleanRef()
    // The positive button gets a null listener here; its real handler is attached after the dialog
    // is shown, because getButton returns the button only after show.
    val dialog = AlertDialog.Builder(this)
        .setTitle("深度解读")
        .setMessage(message)
        .setPositiveButton("确认生成", null)
        .setNegativeButton("取消", null)
        .create()
    // A null price goes on as 0.0, so the confirm status would read "0".
    dialog.setOnShowListener(
        NativeListActivityOnShowLambda961(dialog, quote, quote.displayCoins ?: 0.0, confirmed, this, message, result, fromDetail, triggerButton),
    )
    // Cancel, back or a tap outside all come here without a confirm, so the trigger is enabled
    // again and gets focus back; after a confirm it stays disabled.
    dialog.setOnDismissListener {
        if (!confirmed.element) {
            triggerButton.isEnabled = true
            restoreAccessibilityFocus(triggerButton)
        }
    }
    dialog.show()
}

/** The confirm button of the quote dialog: one charge a quote, none while one is unsettled. */
internal fun NativeListActivity.confirmAssessmentReportQuote(
    dialog: AlertDialog,
    billing: AssessmentBilling?,
    coins: Double,
    confirmed: Ref.BooleanRef,
    result: AssessmentResult,
    fromDetail: Boolean,
    button: Button,
) {
    // Setting the listener directly replaces AlertDialog's own click handling, so the dialog
    // closes only through the explicit dismiss below.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
        // The flag is set before dismiss so the dismiss listener finds it true and leaves the
        // trigger disabled.
        confirmed.element = true
        dialog.dismiss()
        // false means the view model kept an earlier charge and did not start this one. A null
        // billing sends an empty quote id. The loaded detail's deepReport takes precedence over
        // the result's own.
        val started = viewModel.startAssessmentReportCharge(
            currentAssessmentRecordId,
            billing?.quoteId.orEmpty(),
            currentAssessmentDetail?.deepReport ?: result.deepReport,
        )
        updateAssessmentActionStatus(
            fromDetail,
            if (started) "正在生成深度解读（报价 ${points(coins)} ${PointTerm.name}），请勿重复操作。" else "原报价正在处理中，请勿重新生成。",
        )
        // Only a refused start gives the button back; a started charge keeps it disabled.
        if (!started) button.isEnabled = true
    }
}

internal fun NativeListActivity.refreshAssessmentDetailAfterCharge(recordId: String, detail: AssessmentRecordDetail, message: String) {
    // A detail that arrives for another record than recordId is dropped, so it cannot redraw a
    // page that now shows a different record.
    if (detail.recordId == recordId) renderAssessmentDetail(detail, message)
}

/** 问爱 on a saved result: prepare, a free quote (dry run), then the paid answer, saved to the record. */
internal fun NativeListActivity.startAssessmentWen(detail: AssessmentRecordDetail) {
    showInlineStatus("正在准备问爱，请稍候。")
    lifecycleScope.launch {
        // Any Error ends the whole flow with its message as the status; return@launch leaves the
        // coroutine.
        val prepared = when (val value = viewModel.assessmentWenPrepare(detail.recordId, detail.result)) {
            is AppResult.Success -> value.value
            is AppResult.Error -> return@launch showInlineStatus(value.message)
        }
        // The dry run, with confirmCharge false, only fetches the billing. It may be null, so the
        // lines below use safe calls, and points(null) leaves the amount empty.
        val quote = when (val value = viewModel.assessmentWenAnswer(prepared, dryRun = true, confirmCharge = false)) {
            is AppResult.Success -> value.value.billing
            is AppResult.Error -> return@launch showInlineStatus(value.message)
        }
        val unit = PointTerm.name
        val message = buildString {
            append("问题：${prepared.question}\n")
            append("本次问爱将扣除 ${points(quote?.displayCoins)} $unit")
            quote?.balanceBefore?.let { append("，当前余额 ${points(it)} $unit") }
            append("。")
            if (quote?.canAfford == false) append("当前余额不足。")
        }
        // The charged answer runs only after 确定, in a new coroutine from confirmThen; 取消 ends the
        // flow with nothing charged.
        confirmThen("问爱", message) {
            showInlineStatus("问爱正在回答，请稍候。")
            when (val answer = viewModel.assessmentWenAnswer(prepared, dryRun = false, confirmCharge = true)) {
                is AppResult.Success -> {
                    val text = answer.value.answer
                    // The answer is saved only after it arrives. It is drawn even if the save
                    // fails, and then the save's error becomes the status.
                    val saved = viewModel.assessmentWenSave(detail.recordId, text)
                    // Only the local copy changes: wenAnswer is replaced in a copy of the result,
                    // and the rest of the detail is kept.
                    renderAssessmentDetail(
                        detail.copy(result = detail.result.copy(wenAnswer = text)),
                        if (saved is AppResult.Error) saved.message else "问爱回答已保存到本次测评。",
                    )
                }
                is AppResult.Error -> showInlineStatus(answer.message)
            }
        }
    }
}
