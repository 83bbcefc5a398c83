/*
 * Saves a cloud note from its editor dialog. On success it closes the dialog and reloads the notes
 * list with the caller's query, tag and page; on failure the dialog stays open with its button
 * re-enabled.
 */
package cn.syvinia.app.ui

import android.widget.Button

import androidx.appcompat.app.AlertDialog

import cn.syvinia.app.model.CloudNote
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.cloudNoteEditorSave(
    note: CloudNote?,
    title: String,
    content: String,
    tags: String,
    dialog: AlertDialog,
    query: String,
    tag: String,
    page: Int,
    button: Button
) {
    // With no note, an empty id is sent to cloudNoteSave.
    when (val saved = viewModel.cloudNoteSave(note?.id.orEmpty(), title, content, tags)) {
        is AppResult.Success -> {
            dialog.dismiss()
            showCloudNotes(query, tag, page)
            showInlineStatus("云笔记已保存", false)
        }
        is AppResult.Error -> {
            button.isEnabled = true
            showInlineStatus(saved.message, false)
        }
    }
}
