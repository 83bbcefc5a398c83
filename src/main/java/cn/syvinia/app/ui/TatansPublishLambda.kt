/*
 * Publishes a topic built from the dialog's title and body text under the given tag's name,
 * showing a progress status first and then branching on the AppResult.
 */
package cn.syvinia.app.ui

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import cn.syvinia.app.model.TatansTag
import cn.syvinia.app.repository.AppResult

/**
 * NativeListActivity 发布主题。
 * 描述：成功后刷新当前标签，失败时保留对话框和输入。
 */
internal suspend fun NativeListActivity.publishTatansTopic(
    titleInput: EditText,
    bodyInput: EditText,
    tag: TatansTag,
    dialog: AlertDialog
) {
    showInlineStatus("正在发布主题...")
    when (val result = viewModel.tatansPublish(titleInput.text.toString(), bodyInput.text.toString(), tag.name)) {
        is AppResult.Success -> {
            // The dialog is dismissed only on success, so an error leaves it open with the typed
            // text for another try.
            dialog.dismiss()
            showMessage("发布成功。")
            showTatansTagThreads(tag, 1)
        }
        is AppResult.Error -> showMessage(result.message)
    }
}
