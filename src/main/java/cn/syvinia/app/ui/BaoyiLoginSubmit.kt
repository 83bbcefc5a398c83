/*
 * Submits the forum login dialog and closes it only when the view model reports success, then
 * calls showBaoyiLoginRegister.
 */
package cn.syvinia.app.ui

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.baoyiLoginSubmit(
    username: EditText,
    password: EditText,
    dialog: AlertDialog
) {
    // Only the username is trimmed; the password is sent exactly as typed.
    when (val result = viewModel.baoyiLogin(username.text.toString().trim(), password.text.toString())) {
        is AppResult.Success -> {
            dialog.dismiss()
            showMessage("保益论坛登录成功。")
            showBaoyiLoginRegister()
        }
        is AppResult.Error -> showMessage(result.message)
    }
}
