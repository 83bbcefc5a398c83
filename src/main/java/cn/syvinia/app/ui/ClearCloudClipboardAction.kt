/*
 * Runs the cloud clipboard clear request behind a confirmation dialog. On success it sets the
 * shared completed flag, closes the dialog and returns to the cloud clipboard home. On error the
 * dialog stays open and shows the message in its own status text.
 */
package cn.syvinia.app.ui

import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import cn.syvinia.app.repository.AppResult

import kotlin.jvm.internal.Ref

class ClearCloudClipboardAction(
    private val activity: NativeListActivity,
    private val completed: Ref.BooleanRef,
    private val dialog: AlertDialog,
    private val localStatus: TextView,
    private val confirm: Button,
    private val cancel: Button
) {
    suspend fun execute() {
        when (val result = activity.viewModel.cloudClipboardClear()) {
            is AppResult.Success -> {
                completed.element = true
                dialog.dismiss()
                // Set before showCloudClipboardHome runs, so the pending focus id is already in
                // place when the home screen is rebuilt.
                activity.pendingCloudClipboardFocusId = "cloud_clipboard_clear"
                activity.showCloudClipboardHome()
                activity.showInlineStatus(
                    if (result.value.cleared) "云剪切已清空。" else "云剪切原本就是空的。",
                    false
                )
            }
            is AppResult.Error -> {
                localStatus.text = result.message
                // Both buttons are re-enabled so the user can retry or cancel from the same
                // dialog.
                confirm.isEnabled = true
                cancel.isEnabled = true
                localStatus.post { activity.restoreAccessibilityFocus(localStatus) }
            }
        }
    }
}
