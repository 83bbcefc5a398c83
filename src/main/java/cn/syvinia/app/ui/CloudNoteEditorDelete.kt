/*
 * Deletes a cloud note from its editor dialog. On success it closes the dialog and redisplays the
 * notes list with the same query, tag and page.
 */
package cn.syvinia.app.ui

import androidx.appcompat.app.AlertDialog

import cn.syvinia.app.model.CloudNote
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.cloudNoteEditorDelete(
    note: CloudNote,
    dialog: AlertDialog,
    query: String,
    tag: String,
    page: Int
) {
    when (val deleted = viewModel.cloudNoteDelete(note.id)) {
        is AppResult.Success -> {
            dialog.dismiss()
            showCloudNotes(query, tag, page)
            showInlineStatus("云笔记已删除", false)
        }
        is AppResult.Error -> showInlineStatus(deleted.message, false)
    }
}
