/*
 * Submits the login dialog's credentials through the view model, showing a progress status first.
 * On success it closes the dialog and redisplays the login/register screen; on error the dialog
 * stays open with a message.
 */
package cn.syvinia.app.ui

import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.dmqLoginSubmit(
    usernameField: EditText,
    passwordField: EditText,
    dialog: AlertDialog
) {
    showInlineStatus("正在登录点明圈...")
    // Only the username is trimmed; the password is sent exactly as typed.
    val result = viewModel.dmqLogin(usernameField.text.toString().trim(), passwordField.text.toString())
    when (result) {
        is AppResult.Success -> {
            dialog.dismiss()
            showMessage("点明圈登录成功。")
            showDmqLoginRegister()
        }
        is AppResult.Error -> showMessage(result.message)
    }
}
