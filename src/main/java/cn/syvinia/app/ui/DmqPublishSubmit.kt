/*
 * Publishes a thread from the dialog's title and body inputs to the given section, showing a
 * progress status inline first.
 */
package cn.syvinia.app.ui

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import cn.syvinia.app.model.TatansTag
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.submitDmqPublish(
    section: TatansTag,
    titleInput: EditText,
    bodyInput: EditText,
    dialog: AlertDialog
) {
    showInlineStatus("正在发布主题...")
    when (val result = viewModel.dmqPublish(section.id, titleInput.text.toString(), bodyInput.text.toString())) {
        is AppResult.Success -> {
            dialog.dismiss()
            showMessage("发布成功。")
            // Reload page 1 so the new thread is listed; on error the dialog stays open and keeps
            // its text.
            showDmqSectionThreads(section, 1)
        }
        is AppResult.Error -> showMessage(result.message)
    }
}
