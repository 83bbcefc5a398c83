/*
 * Posts a reply to the thread given by fid and tid, optionally aimed at one post. Success closes
 * the dialog, queues focus and a status text, and reloads the current page. An error re-enables
 * the submit button.
 */
package cn.syvinia.app.ui

import android.widget.Button
import androidx.appcompat.app.AlertDialog
import cn.syvinia.app.model.ZhengduPost
import cn.syvinia.app.model.ZhengduThreadDetail
import cn.syvinia.app.repository.AppResult

/**
 * NativeListActivity 提交回复。
 * 描述：成功后重新加载当前页的主题详情。
 */
internal suspend fun NativeListActivity.submitZhengduReply(
    detail: ZhengduThreadDetail,
    message: String,
    post: ZhengduPost?,
    dialog: AlertDialog,
    submit: Button
) {
    showInlineStatus("正在提交回复...")
    // With no target post, orEmpty sends an empty pid instead of null.
    when (val result = viewModel.zhengduReply(detail.fid, detail.tid, message, post?.pid.orEmpty())) {
        is AppResult.Success -> {
            dialog.dismiss()
            // Without a post, this sets the pending focus to null.
            pendingZhengduFocusId = post?.pid
            pendingZhengduReadingStatus = "回复成功。"
            currentZhengduThread?.let { showZhengduThreadDetail(it, detail.page, false) }
        }
        is AppResult.Error -> {
            submit.isEnabled = true
            showMessage(result.message)
        }
    }
}
