/*
 * Pins a resource to the top, then reports the formatted outcome with optional expiry and balance
 * lines and reopens the resource edit form.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.ResourceDetail
import cn.syvinia.app.model.TopSettings
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.confirmResourceTop(detail: ResourceDetail, topSettings: TopSettings) {
    showInlineStatus("正在置顶资源...")
    when (val top = viewModel.resourceTop(detail.id)) {
        is AppResult.Success -> {
            showResourceResult(
                buildString {
                    append(TopSettingsFormatter.resourceSuccess(top.value, topSettings))
                    if (top.value.topUntil.isNotBlank()) append("\n置顶至：").append(top.value.topUntil)
                    // Like the expiry line, the balance line is skipped when blank; it ends with
                    // the point term name.
                    if (top.value.balance.isNotBlank()) append("\n当前余额：").append(top.value.balance).append(" ").append(PointTerm.name).append("。")
                },
            )
            val item = top.value.item
            // A returned item rebuilds the form without another request; otherwise the edit form
            // is loaded by id.
            if (item != null) renderResourceForm(resourceDraftFromDetail(item), item, topSettings) else showResourceEditForm(detail.id)
        }
        is AppResult.Error -> showMessage(top.message)
    }
}
