/*
 * Runs a forum submit action supplied by the caller and handles its result. Success dismisses the
 * dialog and calls onSuccess. An error re-enables both inputs and both buttons, makes the dialog
 * cancelable again and shows the message inline.
 */
package cn.syvinia.app.ui

import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.forumPostSubmit(
    editSubject: Boolean,
    currentSubject: String,
    currentMessage: String,
    subjectInput: EditText,
    messageInput: EditText,
    submitAction: suspend (String?, String) -> AppResult<Unit>,
    dialog: AlertDialog,
    inlineStatus: TextView,
    submit: Button,
    cancel: Button,
    onSuccess: () -> Unit
) {
    // The subject is sent only when editSubject is set, and null otherwise. The text comes from
    // currentSubject and currentMessage, not from the input fields.
    val subject = if (editSubject) currentSubject else null
    when (val result = submitAction(subject, currentMessage)) {
        is AppResult.Success -> {
            dialog.dismiss()
            onSuccess()
        }

        is AppResult.Error -> {
            // 提交失败：恢复输入框与按钮，焦点回到提交按钮。
            subjectInput.isEnabled = true
            messageInput.isEnabled = true
            submit.isEnabled = true
            cancel.isEnabled = true
            dialog.setCancelable(true)
            inlineStatus.text = result.message
            submit.requestFocus()
        }
    }
}
