/*
 * Saves text to the cloud clipboard from an upload dialog. On success it sets the shared completed
 * flag, closes the dialog and reports the saved length, whether earlier content was replaced and
 * the update time.
 */
package cn.syvinia.app.ui

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.syvinia.app.repository.AppResult
import kotlin.jvm.internal.Ref

internal suspend fun NativeListActivity.cloudClipboardUploadSubmit(
    content: String,
    completed: Ref.BooleanRef,
    dialog: AlertDialog,
    localStatus: TextView,
    confirm: Button,
    cancel: Button
) {
    when (val result = viewModel.cloudClipboardSave(content)) {
        is AppResult.Success -> {
            completed.element = true
            dialog.dismiss()
            pendingCloudClipboardFocusId = "cloud_clipboard_upload"
            showCloudClipboardHome()
            val mode = if (result.value.replaced) "已覆盖原有内容" else "已保存"
            showInlineStatus(
                "云剪切上传成功，共${result.value.length}个字符，$mode，更新时间：${result.value.updatedAt}。",
                false
            )
        }
        is AppResult.Error -> {
            // On failure the dialog stays open. The error shows in its status line, and both
            // buttons are enabled again so the user can retry.
            localStatus.text = result.message
            confirm.isEnabled = true
            cancel.isEnabled = true
            localStatus.post { restoreAccessibilityFocus(localStatus) }
        }
    }
}
