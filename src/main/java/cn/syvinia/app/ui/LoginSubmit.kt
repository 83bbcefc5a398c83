/*
 * Logs a member in with the trimmed username and the untrimmed password. An error only shows the
 * message and leaves the dialog open.
 */
package cn.syvinia.app.ui

import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.loginSubmit(
    username: EditText,
    password: EditText,
    dialog: AlertDialog,
    afterLogin: () -> Unit
) {
    when (
        val result = viewModel.login(
            username = username.text.toString().trim(),
            password = password.text.toString()
        )
    ) {
        is AppResult.Success -> {
            dialog.dismiss()
            // The message depends on rememberSaved, so a login that worked but did not store the
            // one-tap record still says so. The mail reminder starts before afterLogin runs.
            showMessage(if (result.value.rememberSaved) "登录成功" else "登录成功，一键登录记录暂未保存")
            startMemberMailReminder()
            afterLogin()
        }

        is AppResult.Error -> showMessage(result.message)
    }
}
