/*
 * Saves a security question and answer, confirmed by the current password. Success closes the
 * dialog and redraws the member center with currentRechargeEnabled. An error shows the message
 * inline and re-enables the button.
 */
package cn.syvinia.app.ui

import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import cn.syvinia.app.model.MemberSecurityQuestion
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.memberSecuritySave(
    selected: MemberSecurityQuestion,
    answerValue: String,
    currentPassword: EditText,
    dialog: AlertDialog,
    status: TextView,
    button: Button,
    answer: EditText
) {
    when (
        val result = viewModel.saveMemberSecurity(
            question = selected.id,
            answer = answerValue,
            currentPassword = currentPassword.text.toString()
        )
    ) {
        is AppResult.Success -> {
            dialog.dismiss()
            showMessage("安全密保已保存。")
            renderMemberCenter(currentRechargeEnabled)
        }

        is AppResult.Error -> {
            status.text = result.message
            button.isEnabled = true
            // The focus target is picked by substrings of the error text. Messages about the
            // current or an incorrect password send focus to the password field, and any other
            // message sends it to the answer field.
            if (result.message.contains("当前密码") ||
                result.message.contains("密码不正确")
            ) {
                restoreAccessibilityFocus(currentPassword)
            } else {
                restoreAccessibilityFocus(answer)
            }
        }
    }
}
