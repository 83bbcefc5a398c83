/*
 * Deletes a user's prompt by removing it from favorites, with a progress status shown first.
 * Success shows a message and reloads the user's prompt list. Failure shows the error and posts
 * accessibility focus back to the target view.
 */
package cn.syvinia.app.ui

import android.view.View

import cn.syvinia.app.model.PromptLibraryUserItem
import cn.syvinia.app.repository.AppResult

class DeletePromptUserItemAction(
    private val activity: NativeListActivity,
    private val item: PromptLibraryUserItem,
    private val targetView: View
) {
    suspend fun execute() {
        activity.showInlineStatus("正在删除提示词。")
        // The user item is converted by PromptLibraryRowsBuilder.favorite because removeFavorite
        // takes the favorite form, not the user item.
        when (val result = activity.viewModel.removeFavorite(PromptLibraryRowsBuilder.favorite(item))) {
            is AppResult.Success -> {
                activity.showMessage("提示词已删除。")
                activity.showPromptMine()
            }
            is AppResult.Error -> {
                activity.showMessage(result.message)
                targetView.post { activity.restoreAccessibilityFocus(targetView) }
            }
        }
    }
}
