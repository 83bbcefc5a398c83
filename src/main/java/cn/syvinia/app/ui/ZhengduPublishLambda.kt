/*
 * Publishes a new thread in board fid. Success closes the dialog and shows page 1 of that board
 * under boardName, while an error only shows its message.
 */
package cn.syvinia.app.ui

import androidx.appcompat.app.AlertDialog
import cn.syvinia.app.repository.AppResult

/**
 * NativeListActivity 发布主题 。
 * 描述：成功后刷新板块第一页。
 */
internal suspend fun NativeListActivity.publishZhengduThread(
    categorySelectors: List<NativeListActivity.ZhengduThreadCategorySelector>,
    fid: String,
    subject: String,
    message: String,
    dialog: AlertDialog,
    boardName: String
) {
    showInlineStatus("正在发布主题...")
    // Selectors that return null are dropped, so the list can be shorter than categorySelectors or
    // empty.
    val selectedCategories = categorySelectors.mapNotNull { it.selectedCategory() }
    when (val result = viewModel.zhengduPublishThread(fid, subject, message, selectedCategories)) {
        is AppResult.Success -> {
            dialog.dismiss()
            showMessage("发布成功")
            showZhengduBoardThreads(boardName, fid, 1)
        }
        is AppResult.Error -> showMessage(result.message)
    }
}
