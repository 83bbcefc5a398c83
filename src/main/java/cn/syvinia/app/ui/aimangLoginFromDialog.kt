/*
 * Logs in to the forum with the credentials typed into the dialog, showing a progress status
 * before the call.
 */
package cn.syvinia.app.ui

import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.aimangLoginFromDialog(
    usernameInput: EditText,
    passwordInput: EditText,
    dialog: AlertDialog,
) {
    showInlineStatus("正在登录爱盲论坛...")
    when (
        val result = viewModel.aimangLogin(
            usernameInput.text.toString().trim(),
            passwordInput.text.toString(),
        )
    ) {
        is AppResult.Success -> {
            dialog.dismiss()
            showMessage("爱盲论坛登录成功。")
            // After a successful login the login/register screen is shown again.
            showAimangLoginRegister()
        }
        is AppResult.Error -> {
            // On error the dialog stays open, so the credentials can be corrected and retried.
            showMessage(result.message)
        }
    }
}
