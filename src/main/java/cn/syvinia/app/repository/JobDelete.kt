/*
 * Rejects a blank id, then builds an authenticated delete request, executes it and parses the
 * action result.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.JobActionResult

suspend fun SyviniaRepository.jobDelete(id: String): JobActionResult {
    check(id.isNotBlank()) { "未找到可删除的信息。" }
    return JobResponseParser.action(executeJson(JobRequestBuilder.delete(requireToken(), id)))
}
