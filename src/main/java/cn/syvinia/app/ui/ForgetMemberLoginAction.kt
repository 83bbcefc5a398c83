/*
 * Clears the remembered one-tap login and then redraws the member center with the current recharge
 * setting. Both outcomes close the dialog and redraw the same way. They differ only in which
 * control gets pending focus and in the status text shown.
 */
package cn.syvinia.app.ui

import androidx.appcompat.app.AlertDialog

import cn.syvinia.app.repository.AppResult

class ForgetMemberLoginAction(
    private val activity: NativeListActivity,
    private val dialog: AlertDialog
) {
    suspend fun execute() {
        when (val result = activity.viewModel.clearRememberedLogin()) {
            is AppResult.Success -> {
                dialog.dismiss()
                activity.pendingMemberFocusId = "login"
                activity.renderMemberCenter(activity.currentRechargeEnabled)
                activity.showInlineStatus("一键登录记录已清除", false)
            }
            is AppResult.Error -> {
                // On failure, pending focus goes to the forget-login control instead of login, so
                // the user lands back where the request started.
                dialog.dismiss()
                activity.pendingMemberFocusId = "forget_login"
                activity.renderMemberCenter(activity.currentRechargeEnabled)
                activity.showInlineStatus(result.message, false)
            }
        }
    }
}
