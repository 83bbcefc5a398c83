/*
 * Publishes a new topic to a board using the dialog's title and body fields. On success it closes
 * the dialog and reopens the board's thread list at page one. On error it shows the message and
 * leaves the dialog open with its input.
 */
package cn.syvinia.app.ui

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import cn.syvinia.app.model.AimangBoard
import cn.syvinia.app.repository.AppResult

suspend fun NativeListActivity.publishAimangTopic(
    board: AimangBoard,
    titleInput: EditText,
    bodyInput: EditText,
    dialog: AlertDialog
) {
    showInlineStatus("正在发布主题...")
    when (val result = viewModel.aimangPublish(board.fid, titleInput.text.toString(), bodyInput.text.toString())) {
        is AppResult.Success -> {
            dialog.dismiss()
            showMessage("发布成功")
            showAimangBoardThreads(board, 1)
        }
        is AppResult.Error -> showMessage(result.message)
    }
}
