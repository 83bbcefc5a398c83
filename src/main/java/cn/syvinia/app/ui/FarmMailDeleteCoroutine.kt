package cn.syvinia.app.ui

import android.view.View

import cn.syvinia.app.repository.AppResult

// Deletes a farm mail; on success refreshes the unread count and reopens the mail list,
// on failure reports the error and puts accessibility focus back on the triggering view.
internal suspend fun NativeListActivity.deleteFarmMail(mailId: Int, targetView: View?) {
    when (val result = viewModel.farmMailDelete(mailId)) {
        is AppResult.Success -> {
            refreshFarmMailUnreadCount()
            pendingFarmFocusId = "farm_mail"
            // A blank server message falls back to the default deletion text.
            val message = result.value.message.ifBlank { "听香信件已删除。" }
            goBack()
            farmJob = null
            showFarmMailList(message = message)
        }
        is AppResult.Error -> {
            showMessage(result.message)
            // Posted so focus is restored after the current UI work finishes, not during it.
            targetView?.let { view -> view.post { restoreAccessibilityFocus(view) } }
        }
    }
}
