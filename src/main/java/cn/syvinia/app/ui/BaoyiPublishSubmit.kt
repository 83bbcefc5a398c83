/*
 * Publishes a new thread in a forum section from the dialog's title and body, then returns to that
 * section's thread list.
 */
package cn.syvinia.app.ui

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.baoyiPublishSubmit(
    sectionId: String,
    title: EditText,
    body: EditText,
    dialog: AlertDialog,
    sectionName: String
) {
    showInlineStatus("正在发布主题...")
    when (val result = viewModel.baoyiPublish(sectionId, title.text.toString(), body.text.toString())) {
        is AppResult.Success -> {
            dialog.dismiss()
            showMessage("发布成功")
            // Reloads the section starting at page 1; on error the dialog stays open with the
            // typed text kept.
            showBaoyiSectionThreads(sectionName, sectionId, 1)
        }
        is AppResult.Error -> showMessage(result.message)
    }
}
