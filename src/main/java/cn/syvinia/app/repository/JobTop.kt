/*
 * Rejects a blank id before reading the token, then executes the built top request and parses the
 * action result.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.JobActionResult

suspend fun SyviniaRepository.jobTop(id: String): JobActionResult {
    check(id.isNotBlank()) { "未找到可置顶的信息。" }
    return JobResponseParser.action(executeJson(JobRequestBuilder.top(requireToken(), id)))
}
