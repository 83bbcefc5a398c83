/*
 * Withdraws a notice while the caller's dialog stays open. Success closes the dialog, reopens the
 * notice list and reports the refunded points; failure keeps the dialog open.
 */
package cn.syvinia.app.ui

import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.confirmNoticeWithdraw(id: Long, actionId: String, dialog: AlertDialog, inlineStatus: TextView, confirmButton: Button) {
    when (val withdraw = viewModel.noticeWithdraw(id, actionId)) {
        is AppResult.Success -> {
            dialog.dismiss()
            showMyNotices()
            showInlineStatus("通知已撤回，已退还${withdraw.value.refundedPoints}积分。", false)
        }
        is AppResult.Error -> {
            // The error appears inside the dialog and both buttons are re-enabled, so the user can
            // retry or cancel.
            inlineStatus.text = withdraw.message
            confirmButton.isEnabled = true
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled = true
        }
    }
}
