/*
 * Checks the id and the draft, then sends an authenticated update request and parses the JSON
 * reply into an action result.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ResourceActionResult
import cn.syvinia.app.model.ResourceDraft

internal suspend fun SyviniaRepository.resourceUpdate(
    id: String,
    draft: ResourceDraft
): ResourceActionResult {
    check(id.isNotBlank()) { "未找到可编辑的资源。" }
    // A non-null message from validateDraft is thrown as an IllegalStateException, so an invalid
    // draft never reaches the network.
    ResourceResponseParser.validateDraft(draft)?.let { error(it) }
    val root = executeJson(
        request = ResourceRequestBuilder.update(requireToken(), id, draft),
        invalidResponseMessage = "资源荟萃接口返回异常，请稍后重试。"
    )
    return ResourceResponseParser.action(root)
}
