/*
 * Fetches one self-test record's detail: the trimmed id and the session token go to
 * api.funTestDetail, and FunTestResponseParser.detail builds the result.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.FunTestDetail

suspend fun SyviniaRepository.funTestDetail(recordId: String): FunTestDetail {
    val safeRecordId = recordId.trim()
    // Whitespace-only ids throw here, before requireToken runs.
    require(safeRecordId.isNotBlank()) { "心理自测记录不存在。" }
    return FunTestResponseParser.detail(
        api.funTestDetail(
            token = requireToken(),
            recordId = safeRecordId,
        ),
    )
}
