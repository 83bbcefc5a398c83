/*
 * Fetches one notice by id, rejecting zero or negative ids before any request.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.NoticeDetail

suspend fun SyviniaRepository.noticeDetail(id: Long): NoticeDetail {
    if (id <= 0L) throw IllegalStateException("通知记录无效，无法打开。")
    return NoticeResponseParser.detail(api.noticeDetail(id = id))
}
