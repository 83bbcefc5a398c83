/*
 * Finishes a cloud clipboard file upload started from a dialog. It passes the chosen file's uri,
 * name, mime type and size, plus the current file's exists flag. On success it sets the caller's
 * shared completed flag, closes the dialog and shows the file home with the name, size and expiry.
 * On failure it leaves the dialog open so the user can retry.
 */
package cn.syvinia.app.ui

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.syvinia.app.model.CloudClipboardFileInfo
import cn.syvinia.app.repository.AppResult
import kotlin.jvm.internal.Ref

internal suspend fun NativeListActivity.cloudClipboardFileUploadSubmit(
    selected: NativeListActivity.SelectedCloudClipboardFile,
    current: CloudClipboardFileInfo,
    completed: Ref.BooleanRef,
    dialog: AlertDialog,
    localStatus: TextView,
    confirm: Button,
    cancel: Button
) {
    when (
        val result = viewModel.cloudClipboardFileUpload(
            selected.uri,
            selected.name,
            selected.mime,
            selected.size,
            current.exists
        )
    ) {
        is AppResult.Success -> {
            completed.element = true
            dialog.dismiss()
            pendingCloudClipboardFileFocusId = "cloud_clipboard_file_upload"
            showCloudClipboardFileHome()
            showInlineStatus(
                "文件云剪切上传成功：${result.value.originalName}，大小${formatCloudClipboardFileSize(result.value.size)}，过期时间${result.value.expiresAt}。",
                false
            )
        }
        is AppResult.Error -> {
            // The error goes into the dialog's status line, and both buttons are enabled again.
            // Focus is restored in a posted call, after this update.
            localStatus.text = result.message
            confirm.isEnabled = true
            cancel.isEnabled = true
            localStatus.post { restoreAccessibilityFocus(localStatus) }
        }
    }
}
