/*
 * Picks the publisher name to show for a job detail. When the detail has none and it matches the
 * current user's own posting, the member's username is used instead. Matching is done by id first,
 * then by title and phone after normalization.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.JobDetail
import cn.syvinia.app.model.JobMyInfo
import cn.syvinia.app.model.Member

internal object JobDetailPublisherPolicy {
    fun resolvePublisher(
        detail: JobDetail,
        ownInfo: JobMyInfo?,
        member: Member?,
    ): String = detail.publisher
        .ifBlank { if (isOwnDetail(detail, ownInfo)) member?.username.orEmpty().trim() else "" }

    fun isOwnDetail(detail: JobDetail, ownInfo: JobMyInfo?): Boolean {
        // Both ids must be non-blank before they are compared. Otherwise the titles are compared
        // with all whitespace removed, and the phones with only digits and '+' kept. For example,
        // "+86 12-34" matches "+861234". An empty normalized phone never matches.
        if (ownInfo?.exists != true) return false
        if (detail.id.isNotBlank() && ownInfo.id.isNotBlank() && detail.id == ownInfo.id) return true
        return detail.title.normalized() == ownInfo.title.normalized() &&
            detail.phone.normalizedPhone().isNotBlank() &&
            detail.phone.normalizedPhone() == ownInfo.phone.normalizedPhone()
    }

    private fun String.normalized(): String = trim().replace(Regex("\\s+"), "")

    private fun String.normalizedPhone(): String = filter { it.isDigit() || it == '+' }
}
