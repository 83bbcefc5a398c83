/*
 * Builds a favorite snapshot from a conversation group and saves it through the view model, then
 * reports the outcome in both the page status and a dialog.
 */
package cn.syvinia.app.ui

import android.view.View
import cn.syvinia.app.model.WenChatMessage
import cn.syvinia.app.model.WenFavoriteSnapshot
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.WenConversationGroup

internal suspend fun NativeListActivity.addWenGroupFavorite(
    group: WenConversationGroup,
    title: String,
    primary: WenChatMessage,
    targetView: View
) {
    // The snapshot is stamped with the current wall-clock time in milliseconds.
    val snapshot = WenFavoriteSnapshot(
        group.id,
        title,
        primary,
        group.messages,
        System.currentTimeMillis()
    )
    when (val result = viewModel.addWenFavorite(snapshot)) {
        is AppResult.Success -> {
            setWenPageStatus("已加入云收藏。")
            // The dialog callback posts focus restoration to the target view's queue rather than
            // running it inline.
            showWenDialog("已加入云收藏。") { targetView.post { restoreAccessibilityFocus(targetView) } }
        }
        is AppResult.Error -> {
            setWenPageStatus(result.message)
            showWenDialog(result.message) { targetView.post { restoreAccessibilityFocus(targetView) } }
        }
    }
}
