/*
 * Builds and reconciles a member's job-post record through moderation: afterSubmit creates the
 * pending record after a save, mergeRemoteWithLocal falls back to it while the server reports no
 * post, and syncStatusFromPublicList marks it approved once a matching entry appears in a public
 * job page, gated by needsPublicApprovalSync.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.JobMyInfo
import cn.syvinia.app.model.JobPage

/** Pure helpers for the post-submit moderation flow. */
object JobPublishDraftPolicy {
    const val WAITING_REVIEW = "等待审核"
    const val APPROVED = "已审核"

    /**
     * Only id and balance carry over from previous; text fields are trimmed and status resets to
     * WAITING_REVIEW. Either code equal to 8 picks the first label, so type 3 with cll 8 still
     * gets it.
     */
    fun afterSubmit(previous: JobMyInfo, type: Int, cll: Int, title: String, content: String, wechat: String, phone: String): JobMyInfo =
        JobMyInfo(
            true,
            previous.id,
            type,
            cll,
            if (type == 8 || cll == 8) "求职" else "招聘",
            title.trim(),
            content.trim(),
            wechat.trim(),
            phone.trim(),
            WAITING_REVIEW,
            false,
            "",
            previous.balance,
            "已提交审核，等待管理员审核。",
        )

    /**
     * An existing remote record always wins; the local one is used only when remote.exists is
     * false.
     */
    fun mergeRemoteWithLocal(remote: JobMyInfo, local: JobMyInfo?): JobMyInfo = if (!remote.exists && local != null) local else remote

    /**
     * A blank status also counts as pending, and a record without a title is never compared.
     */
    fun needsPublicApprovalSync(info: JobMyInfo): Boolean = info.exists && info.title.isNotBlank() &&
        (info.status.isBlank() || info.status == WAITING_REVIEW || info.status.contains("待审核") || info.status.contains("等待审核"))

    fun syncStatusFromPublicList(info: JobMyInfo, page: JobPage): JobMyInfo {
        if (!needsPublicApprovalSync(info)) return info
        // Titles match ignoring all whitespace and phones on digits and '+' only, so "138-0000
        // 1111" equals "13800001111"; a phone with no digits never matches.
        val approved = page.items.firstOrNull {
            normalize(it.title) == normalize(info.title) &&
                normalizePhone(it.phone).isNotBlank() &&
                normalizePhone(it.phone) == normalizePhone(info.phone) &&
                (it.typeName.isBlank() || info.typeName.isBlank() || normalize(it.typeName) == normalize(info.typeName))
        } ?: return info
        // A matching entry in the public list marks the member's post as approved.
        return info.copy(
            id = approved.id.ifBlank { info.id },
            typeName = approved.typeName.ifBlank { info.typeName },
            status = APPROVED,
            message = buildString {
                append("已在招聘求职栏目显示。")
                // The publish time is appended only when the public entry has a date.
                if (approved.date.isNotBlank()) append("发布时间：").append(approved.date)
            },
        )
    }

    private fun normalize(value: String) = value.trim().replace(Regex("\\s+"), "")
    private fun normalizePhone(value: String) = value.filter { it.isDigit() || it == '+' }
}
