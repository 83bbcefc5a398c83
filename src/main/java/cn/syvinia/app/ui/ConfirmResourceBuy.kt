/*
 * Acquires a resource, then reports the returned message or a default text, and shows the updated
 * detail.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.ResourceDetail
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.confirmResourceBuy(detail: ResourceDetail) {
    showInlineStatus("正在获取资源")
    when (val buy = viewModel.resourceBuy(detail.id)) {
        is AppResult.Success -> {
            showResourceResult(buy.value.message.ifBlank { "获取资源成功。" })
            val item = buy.value.item
            // A returned item is rendered directly; otherwise the detail is loaded again by id.
            if (item != null) renderResourceDetail(item) else showResourceDetail(detail.id)
        }
        is AppResult.Error -> showMessage(buy.message)
    }
}
