/*
 * Logs in with the trimmed phone number and the untrimmed password. On success it closes the
 * dialog and reopens the login/register view; on error it only shows the message and leaves the
 * dialog open.
 */
package cn.syvinia.app.ui

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.loginToTatans(phone: EditText, password: EditText, dialog: AlertDialog) {
    showInlineStatus("正在登录天坦社区...")
    when (val result = viewModel.tatansLogin(phone.text.toString().trim(), password.text.toString())) {
        is AppResult.Success -> {
            dialog.dismiss()
            showMessage("天坦社区登录成功。")
            showTatansLoginRegister()
        }
        is AppResult.Error -> showMessage(result.message)
    }
}
