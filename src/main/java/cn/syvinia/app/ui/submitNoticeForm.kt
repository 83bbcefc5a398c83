/*
 * Builds a notice submission from the form, with every text field trimmed, and sends it. Success
 * opens the user's notice list and reports the points charged. Failure shows the message inside
 * the dialog and re-enables its submit button.
 */
package cn.syvinia.app.ui

import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import cn.syvinia.app.model.NoticeSubmissionRequest
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.submitNoticeForm(
    scope: String,
    days: Int,
    titleInput: EditText,
    bodyInput: EditText,
    linkTextInput: EditText,
    linkUrlInput: EditText,
    wechatInput: EditText,
    phoneInput: EditText,
    actionId: String,
    dialogStatus: TextView,
    submitButton: Button,
) {
    val request = NoticeSubmissionRequest(
        scope,
        days,
        titleInput.text.toString().trim(),
        bodyInput.text.toString().trim(),
        linkTextInput.text.toString().trim(),
        linkUrlInput.text.toString().trim(),
        wechatInput.text.toString().trim(),
        phoneInput.text.toString().trim(),
        actionId,
    )
    when (val result = viewModel.noticeSubmit(request)) {
        is AppResult.Success -> {
            showMyNotices()
            // The deducted amount comes from the result; for example, a chargedPoints of 5 is
            // shown as 5 points deducted.
            showInlineStatus("通知已提交审核，已扣除${result.value.chargedPoints}积分。", false)
        }
        is AppResult.Error -> {
            // The error stays inside the dialog, so the entered text is kept for another attempt.
            dialogStatus.text = result.message
            submitButton.isEnabled = true
        }
    }
}
