/*
 * Asks the view model to pin the fate wall post. On success it runs `afterPin`, marks the publish
 * control for focus and reloads the wall list. On failure it reports the error and hands control
 * back to `targetView`.
 */
package cn.syvinia.app.ui

import android.view.View
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.handlePinFarmFateWallPost(afterPin: () -> Unit, targetView: View?) {
    when (val result = viewModel.farmFatePin()) {
        is AppResult.Success -> {
            afterPin()
            // Set before the list is rebuilt so the new list can focus the publish control.
            pendingFarmFocusId = "farm_fate_publish"
            // A blank server message falls back to the fixed success text.
            showFarmFateWallList(message = result.value.message.ifBlank { "置顶成功，已扣除20钻石，24小时内显示在缘分墙前面。" })
        }
        is AppResult.Error -> {
            showMessage(result.message)
            // Only the error path re-enables `targetView`; the success path rebuilds the list
            // instead.
            targetView?.isEnabled = true
            targetView?.post { restoreAccessibilityFocus(targetView) }
        }
    }
}
