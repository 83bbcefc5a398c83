package cn.syvinia.app.ui

import cn.syvinia.app.model.BaoyiPostFloor
import cn.syvinia.app.model.BaoyiThreadDetail
import cn.syvinia.app.repository.AppResult

// The owner's floor edits the thread post itself; any other floor edits a reply.
suspend fun NativeListActivity.editBaoyiFloor(
    floor: BaoyiPostFloor,
    detail: BaoyiThreadDetail,
    title: String?,
    content: String
): AppResult<Unit> =
    if (floor.isOwner) {
        // Only the post edit takes a title; a null title is sent as empty.
        viewModel.baoyiEditPost(detail.postId, detail.sectionId, title.orEmpty(), content)
    } else {
        // A reply is addressed by its floor id and parent post id.
        viewModel.baoyiEditReply(detail.postId, floor.id, floor.parentPostId, content)
    }
