/*
 * Clears the file cloud clipboard without a dialog of its own. On success it sets the shared
 * completed flag, rebuilds the file cloud clipboard home with focus pending on the clear control
 * and reports whether anything was cleared. On error it shows the message and returns
 * accessibility focus to the view that started the action.
 */
package cn.syvinia.app.ui

import android.view.View

import cn.syvinia.app.repository.AppResult

import kotlin.jvm.internal.Ref

class ClearCloudClipboardFileAction(
    private val activity: NativeListActivity,
    private val completed: Ref.BooleanRef,
    private val triggerView: View
) {
    suspend fun execute() {
        when (val result = activity.viewModel.cloudClipboardFileClear()) {
            is AppResult.Success -> {
                completed.element = true
                activity.pendingCloudClipboardFileFocusId = "cloud_clipboard_file_clear"
                activity.showCloudClipboardFileHome()
                activity.showInlineStatus(
                    if (result.value.cleared) "文件云剪切已清空。" else "文件云剪切当前已经为空。",
                    false
                )
            }
            is AppResult.Error -> {
                activity.showInlineStatus(result.message, false)
                // Posting the call runs it after work already queued on the view, so focus moves
                // once the status update is handled.
                triggerView.post { activity.restoreAccessibilityFocus(triggerView) }
            }
        }
    }
}
