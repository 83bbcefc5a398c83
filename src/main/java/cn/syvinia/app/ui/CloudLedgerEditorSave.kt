/*
 * Saves a cloud ledger record from its editor dialog. On success it closes the dialog and returns
 * to the ledger home; on failure it re-enables the button and shows the error inline.
 */
package cn.syvinia.app.ui

import android.widget.Button

import androidx.appcompat.app.AlertDialog

import cn.syvinia.app.model.CloudLedgerRecord
import cn.syvinia.app.repository.AppResult

import kotlin.jvm.internal.Ref

internal suspend fun NativeListActivity.cloudLedgerEditorSave(
    record: CloudLedgerRecord?,
    type: String,
    cents: Long,
    category: Ref.ObjectRef<String>,
    note: String,
    date: String,
    dialog: AlertDialog,
    button: Button
) {
    // With no record, an empty id is sent. The category is read from the shared ref at this
    // moment, so the latest selection is used.
    when (val saved = viewModel.cloudLedgerSave(record?.id.orEmpty(), type, cents, category.element, note, date)) {
        is AppResult.Success -> {
            dialog.dismiss()
            showCloudLedgerHome()
        }
        is AppResult.Error -> {
            // The dialog stays open, so the user can edit and press the button again.
            button.isEnabled = true
            showInlineStatus(saved.message, false)
        }
    }
}
