/*
 * Deletes a member mail through the view model. On success it passes the mutation to
 * completeMemberMailMutation with a focus and page worked out from the list as it stood before
 * deletion. On error it ends the mutation and redraws the detail with an inline error, stopping
 * early if the mutation is rejected or the login is gone.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.MemberMailItem
import cn.syvinia.app.repository.AppResult

// Deletes a member mail and completes the pending mutation, or restores the detail view with an error.
internal suspend fun NativeListActivity.deleteMemberMail(mailId: Int, mutation: MemberMailUiController.Mutation) {
    when (val result = viewModel.memberMailDelete(mailId)) {
        is AppResult.Success -> {
            // Ids are taken before completion, so removing mailId gives the remaining count, for
            // example 5 ids become 4.
            val previousIds = currentMemberMailList?.items?.map(MemberMailItem::id).orEmpty()
            completeMemberMailMutation(
                mutation = mutation,
                message = "会员邮件已删除。",
                focusId = memberMailUi.focusAfterDelete(mailId, previousIds),
                nextPage = memberMailUi.pageAfterDelete((previousIds - mailId).size)
            )
        }
        is AppResult.Error -> {
            // If canApplyMutation rejects this mutation, nothing is finished or shown.
            if (!memberMailUi.canApplyMutation(mutation)) return
            memberMailUi.finishMutation(mutation)
            if (!viewModel.isLoggedIn) {
                showMemberMailLoginLost()
                return
            }
            if (!memberMailUi.canRenderMutation(mutation)) return
            // The focus id is set before the detail rows are redrawn.
            memberMailUi.setPendingFocusId("member_mail_delete_$mailId")
            currentMemberMailDetail?.let(::showMemberMailDetailRows)
            showInlineStatus(
                moduleError(result.message, "会员邮件删除失败。"),
                showProgress = false
            )
        }
    }
}
