/*
 * Saves a resource draft; validateDraft returns an error message or null, and a message is thrown
 * before the token is required.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ResourceActionResult
import cn.syvinia.app.model.ResourceDraft

suspend fun SyviniaRepository.resourceSave(draft: ResourceDraft): ResourceActionResult {
    ResourceResponseParser.validateDraft(draft)?.let { throw IllegalStateException(it) }
    val body = ResourceRequestBuilder.save(requireToken(), draft)
    return ResourceResponseParser.action(
        body.executeJson("资源荟萃接口返回异常，请稍后重试。"),
    )
}
