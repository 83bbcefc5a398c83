/*
 * Saves the conditions under the given name after a loading notice. The conditions are collected
 * only when the save call is made, and a blank error message falls back to a default text.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.saveStockPickerTemplate(name: String, collectConditions: () -> Map<String, String>) {
    showLoading("正在保存选股模板，请稍候。")
    when (val result = viewModel.stockPickerTemplateSave(name, collectConditions())) {
        is AppResult.Success -> showMessage("选股模板已保存。")
        is AppResult.Error -> showMessage(result.message.ifBlank { "选股模板保存失败，请稍后重试。" })
    }
}
