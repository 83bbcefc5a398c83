/*
 * Asks the view model to pin a job to the top, showing an inline status while it waits. On success
 * it reports the formatted outcome and returns to the job publish panel; on error it shows only
 * the message.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.TopSettings
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.confirmJobTop(id: String, topSettings: TopSettings) {
    showInlineStatus("正在置顶")
    when (val result = viewModel.jobTop(id)) {
        is AppResult.Success -> {
            showJobResult(
                buildString {
                    append(TopSettingsFormatter.jobSuccess(result.value, topSettings))
                    // The balance and expiry lines are added only when non-blank, so a missing
                    // field adds no empty label.
                    if (result.value.balance.isNotBlank()) append("\n余额：").append(result.value.balance)
                    if (result.value.topUntil.isNotBlank()) append("\n置顶到期时间：").append(result.value.topUntil)
                },
            )
            showJobPublishPanel()
        }
        is AppResult.Error -> showMessage(result.message)
    }
}
