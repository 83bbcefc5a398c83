/*
 * Saves a favorite from a dialog; success closes the dialog and shows a saved status, while an
 * error leaves it open.
 */
package cn.syvinia.app.ui

import androidx.appcompat.app.AlertDialog

import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.addFavoriteFromDialog(
    favorite: FavoriteItem,
    dialog: AlertDialog,
) {
    when (val result = viewModel.addFavorite(favorite)) {
        is AppResult.Success -> {
            dialog.dismiss()
            showInlineStatus("收藏已保存")
        }
        is AppResult.Error -> {
            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            // Turned back on so the same dialog can be submitted again after the error.
            button.isEnabled = true
            showInlineStatus(result.message)
        }
    }
}
