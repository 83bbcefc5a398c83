/*
 * Adds a favorite with tags normalized from the dialog's text, reports the outcome inline, and
 * then returns accessibility focus to the given view.
 */
package cn.syvinia.app.ui

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.FavoriteTagPolicy

internal suspend fun NativeListActivity.submitFavoriteTags(
    favorite: FavoriteItem,
    tagsInput: EditText,
    dialog: AlertDialog,
    targetView: View?
) {
    val item = favorite.copy(
        tags = FavoriteTagPolicy.normalizeText(tagsInput.text.toString())
    )
    when (val saveResult = viewModel.addFavorite(item)) {
        is AppResult.Success -> {
            dialog.dismiss()
            showInlineStatus("网站已加入我的收藏")
        }
        is AppResult.Error -> {
            // Re-enable the positive button so the user can retry while the dialog stays open.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = true
            showInlineStatus(saveResult.message)
        }
    }
    // Posted so it runs after the pending UI work. It runs on both outcomes and is skipped when
    // targetView is null.
    targetView?.post { restoreAccessibilityFocus(targetView) }
}
