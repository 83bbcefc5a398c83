/*
 * Logs in with the trimmed username and the untrimmed password. Success closes the dialog and
 * redraws the login/register screen, while an error only shows its message and leaves the dialog
 * open.
 */
package cn.syvinia.app.ui

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import cn.syvinia.app.repository.AppResult

/**
 * NativeListActivity 提交登录 。
 * 描述：用户名去掉首尾空白后提交，成功后刷新登录注册页面。
 */
internal suspend fun NativeListActivity.submitZhengduLogin(
    username: EditText,
    password: EditText,
    dialog: AlertDialog
) {
    when (val result = viewModel.zhengduLogin(username.text.toString().trim(), password.text.toString())) {
        is AppResult.Success -> {
            dialog.dismiss()
            showMessage("争度网登录成功。")
            showZhengduLoginRegister()
        }
        is AppResult.Error -> showMessage(result.message)
    }
}
