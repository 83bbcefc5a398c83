/*
 * Fetches the member mail summary and drops the outcome if `summary` is no longer the current
 * request. On success, `memberMailUi` decides whether to accept the unread count, given whether
 * the member center page is showing. Errors surface only on that page.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.handleRefreshMemberMailSummary(summary: MemberMailUiController.Summary) {
    when (val summaryResult = viewModel.memberMailSummary()) {
        is AppResult.Success -> {
            // The fetch suspends, so a newer request may have replaced this one; stale results are
            // discarded.
            if (!memberMailUi.isSummaryCurrent(summary)) return
            if (memberMailUi.acceptSummary(summary, summaryResult.value.unreadCount, titleView.text.toString() == "会员中心")) {
                updateMemberCenterMailRow()
                // The inline status appears only when `observeMemberMailReminder` returns false.
                if (!observeMemberMailReminder(summaryResult.value)) {
                    showInlineStatus("会员邮箱摘要已更新。", polite = false)
                }
            }
        }
        is AppResult.Error -> {
            if (!memberMailUi.isSummaryCurrent(summary)) return
            // Errors on any other page are silent.
            if (titleView.text.toString() == "会员中心") {
                // A lost login gets its own message instead of the generic error.
                if (!viewModel.isLoggedIn) {
                    showMemberMailLoginLost()
                    return
                }
                showInlineStatus(
                    moduleError(summaryResult.message, "会员邮箱摘要暂时无法读取。"),
                    polite = false,
                )
            }
        }
    }
}
