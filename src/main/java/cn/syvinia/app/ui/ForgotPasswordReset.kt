/*
 * Resets a forgotten password through the view model using the chosen security question and the
 * trimmed answer, then either closes the dialog and reopens login or keeps the dialog open with
 * the error shown. The caller passes in the dialog widgets so that a failure can show the message,
 * re-enable the button and return focus to the answer field.
 */
package cn.syvinia.app.ui

import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import cn.syvinia.app.model.MemberSecurityQuestion
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.forgotPasswordReset(
    account: String,
    selected: MemberSecurityQuestion,
    answer: EditText,
    newPassword: String,
    confirm: String,
    dialog: AlertDialog,
    status: TextView,
    button: Button
) {
    when (
        val result = viewModel.resetPassportPassword(
            account = account,
            questionId = selected.id,
            answer = answer.text.toString().trim(),
            newPassword = newPassword,
            confirmPassword = confirm
        )
    ) {
        is AppResult.Success -> {
            dialog.dismiss()
            showMessage("密码修改成功，请使用新密码登录。")
            showLoginDialog { showMemberCenter() }
        }

        is AppResult.Error -> {
            status.text = result.message
            button.isEnabled = true
            answer.requestFocus()
        }
    }
}
