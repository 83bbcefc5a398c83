/*
 * Saves edits to a favorite and then reloads the current favorite group's list.
 */
package cn.syvinia.app.ui

import androidx.appcompat.app.AlertDialog
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.submitFavoriteEdit(
    item: FavoriteItem,
    title: String,
    url: String,
    tags: List<String>,
    dialog: AlertDialog
) {
    val result = viewModel.favoriteEdit(item, title, url, tags)
    // On failure, re-enable the positive button so the user can retry; the dialog stays open with
    // the error shown inline.
    if (result is AppResult.Error) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = true
        showInlineStatus(result.message)
        return
    }
    dialog.dismiss()
    showInlineStatus("云收藏已保存")
    // The save has already succeeded here, so a refresh error is only shown as a message and the
    // dialog stays closed.
    when (val refresh = viewModel.favorites(currentFavoriteGroup)) {
        is AppResult.Success -> renderFavoriteList(currentFavoriteGroup, refresh.value)
        is AppResult.Error -> showMessage(refresh.message)
    }
}
