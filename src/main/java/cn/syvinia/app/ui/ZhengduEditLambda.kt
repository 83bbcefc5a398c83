/*
 * Submits an edit of one post, using the thread's fid and typeIds and the post's pid. On success
 * it closes the dialog, queues a focus id and a status text, and reloads the thread at the
 * detail's page. On error it re-enables the submit button.
 */
package cn.syvinia.app.ui

import android.widget.Button
import androidx.appcompat.app.AlertDialog
import cn.syvinia.app.model.ZhengduPost
import cn.syvinia.app.model.ZhengduThreadDetail
import cn.syvinia.app.repository.AppResult

/**
 * NativeListActivity 提交编辑。
 * 描述：editSubject 为真时才提交标题，成功后刷新当前页。
 */
internal suspend fun NativeListActivity.submitZhengduEdit(
    detail: ZhengduThreadDetail,
    post: ZhengduPost,
    subject: String?,
    message: String,
    dialog: AlertDialog,
    submit: Button,
    editSubject: Boolean
) {
    showInlineStatus("正在提交编辑...")
    // takeIf passes null in place of the subject whenever editSubject is false.
    when (val result = viewModel.zhengduEdit(detail.fid, post.pid, subject.takeIf { editSubject }, message, detail.typeIds)) {
        is AppResult.Success -> {
            dialog.dismiss()
            pendingZhengduFocusId = post.pid
            pendingZhengduReadingStatus = "编辑成功。"
            // If currentZhengduThread is null, nothing is reloaded, even though the dialog is
            // already closed.
            currentZhengduThread?.let { showZhengduThreadDetail(it, detail.page, false) }
        }
        is AppResult.Error -> {
            submit.isEnabled = true
            showMessage(result.message)
        }
    }
}
