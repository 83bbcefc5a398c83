/*
 * Withdraws a notice with the user's token after rejecting a non-positive id or a blank actionId.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.NoticeWithdrawal

suspend fun SyviniaRepository.noticeWithdraw(id: Long, actionId: String): NoticeWithdrawal {
    if (id <= 0L || actionId.isBlank()) throw IllegalStateException("当前通知不能撤回。")
    // actionId is sent as given, without trimming.
    return NoticeResponseParser.withdrawal(chargeApi.noticeWithdraw(token = requireToken(), id = id, actionId = actionId))
}
