/*
 * Deletes a stock picker template by id behind a loading message. On success it reopens the
 * template list with a confirmation; otherwise it shows the error.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.repository.AppResult

class DeleteStockPickerTemplateAction(
    private val activity: NativeListActivity,
    private val templateId: String
) {
    suspend fun execute() {
        activity.showLoading("正在删除选股模板，请稍候。")
        when (val result = activity.viewModel.stockPickerTemplateDelete(templateId)) {
            is AppResult.Success -> {
                activity.showMessage("选股模板已删除。")
                activity.showStockPickerTemplates()
            }
            is AppResult.Error -> activity.showMessage(
                result.message.ifBlank { "选股模板删除失败，请稍后重试。" }
            )
        }
    }
}
