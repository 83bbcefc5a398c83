/*
 * Edits either a topic, by thread tid with a null subject sent as an empty string, or a comment,
 * by post pid with the subject ignored. It returns the view model's result.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.TatansPost
import cn.syvinia.app.model.TatansThreadDetail

internal suspend fun NativeListActivity.tatansEdit(editSubject: Boolean, detail: TatansThreadDetail, post: TatansPost, subject: String?, content: String) = if (editSubject) {
    viewModel.tatansEditTopic(detail.tid, subject ?: "", content)
} else {
    viewModel.tatansEditComment(post.pid, content)
}
