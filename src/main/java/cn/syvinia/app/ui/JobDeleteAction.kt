/*
 * Deletes a job posting by id. Success clears the publish draft, shows the returned message or a
 * default text and reopens the publish panel. Failure only shows the error.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.repository.AppResult

class JobDeleteAction(
    private val activity: NativeListActivity,
    private val id: String
) {
    suspend fun execute() {
        activity.showInlineStatus("正在删除")
        when (val result = activity.viewModel.jobDelete(id)) {
            is AppResult.Success -> {
                // The draft is cleared before showJobPublishPanel runs, so the panel opens with no
                // draft.
                activity.viewModel.clearJobPublishDraft()
                activity.showJobResult(result.value.message.ifBlank { "已删除信息。" })
                activity.showJobPublishPanel()
            }
            is AppResult.Error -> activity.showMessage(result.message)
        }
    }
}
