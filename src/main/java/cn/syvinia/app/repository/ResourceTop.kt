/*
 * Sends an authenticated top request for a resource id and turns the JSON reply into an action
 * result.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ResourceActionResult

internal suspend fun SyviniaRepository.resourceTop(id: String): ResourceActionResult {
    // A blank id throws here, before the token is read or any request goes out.
    check(id.isNotBlank()) { "未找到可置顶的资源。" }
    val root = executeJson(
        request = ResourceRequestBuilder.top(requireToken(), id),
        invalidResponseMessage = "资源荟萃接口返回异常，请稍后重试。"
    )
    return ResourceResponseParser.action(root)
}
