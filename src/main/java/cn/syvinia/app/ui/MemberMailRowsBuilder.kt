/*
 * Builds the accessible rows for the member mailbox list screen and the single-mail detail screen
 * from the mail model objects. Each row id encodes its action, and mailRowId and mailIdFromRowId
 * work as a pair so that a selected row id can be turned back into a mail id. Labels are Chinese
 * text built from read, expiry and attachment state. Blank titles, bodies and reward keys fall
 * back to fixed wording.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.MemberMailAttachment
import cn.syvinia.app.model.MemberMailDetail
import cn.syvinia.app.model.MemberMailItem
import cn.syvinia.app.model.MemberMailList

object MemberMailRowsBuilder {
    fun listRows(mailList: MemberMailList): List<AccessibleRow> {
        // Items with an id of 0 or below are dropped and get no open row. If no items remain, one
        // non-actionable placeholder row takes their place.
        val rows = mailList.items.filter { it.id > 0 }.map { mail ->
            AccessibleRow(
                id = mailRowId(mail.id),
                label = listTitle(mail),
                hint = "按确认键打开邮件详情。"
            )
        }.ifEmpty {
            listOf(
                AccessibleRow(
                    id = "member_mail_empty",
                    label = "会员邮箱暂无邮件。",
                    actionable = false
                )
            )
        }
        val pageRows = buildList {
            if (mailList.page > 1) {
                add(
                    AccessibleRow(
                        id = "member_mail_prev",
                        label = "上一页"
                    )
                )
            }
            // Either condition is enough to show the next-page row. For example, page 2 of 3 with
            // hasNext false still adds it.
            if (mailList.hasNext || mailList.page < mailList.totalPages) {
                add(
                    AccessibleRow(
                        id = "member_mail_next",
                        label = "下一页"
                    )
                )
            }
        }
        // The final order is refresh, claim-all, the mail rows or the placeholder, the paging
        // rows, and then back to the member centre.
        return buildList {
            add(
                AccessibleRow(
                    id = "member_mail_refresh",
                    label = "刷新邮件列表"
                )
            )
            add(
                AccessibleRow(
                    id = "member_mail_claim_all",
                    label = "一键领取全部可领取附件"
                )
            )
            addAll(rows)
            addAll(pageRows)
            add(
                AccessibleRow(
                    id = "member_mail_back_center",
                    label = "返回会员中心"
                )
            )
        }
    }

    fun detailRows(detail: MemberMailDetail): List<AccessibleRow> {
        return buildList {
            add(
                AccessibleRow(
                    id = "member_mail_title",
                    label = "标题：${detail.title.text("未命名邮件")}"
                )
            )
            // The send-time and expiry rows are left out when their text is blank after trimming.
            if (detail.sendAt.trim().isNotEmpty()) {
                add(
                    AccessibleRow(
                        id = "member_mail_send_at",
                        label = "发送时间：${detail.sendAt.trim()}"
                    )
                )
            }
            if (detail.expiresAt.trim().isNotEmpty()) {
                add(
                    AccessibleRow(
                        id = "member_mail_expires_at",
                        label = "过期时间：${detail.expiresAt.trim()}"
                    )
                )
            }
            add(
                AccessibleRow(
                    id = "member_mail_body",
                    label = "正文：${detail.body.text("无正文")}"
                )
            )
            add(
                AccessibleRow(
                    id = "member_mail_attachments",
                    label = "附件：${detail.attachments.attachmentText()}"
                )
            )
            add(
                AccessibleRow(
                    id = "member_mail_status",
                    label = detailStatus(detail),
                    actionable = false
                )
            )
            // The claim row appears only for a positive id that is claimable, not yet claimed and
            // not expired. The id is embedded in the row id so that mailIdFromRowId with the
            // prefix "member_mail_claim_" can recover it.
            if (detail.id > 0 && detail.claimable && !detail.claimed && !detail.expired) {
                add(
                    AccessibleRow(
                        id = "member_mail_claim_${detail.id}",
                        label = "领取这封邮件附件"
                    )
                )
            }
            if (detail.id > 0) {
                add(
                    AccessibleRow(
                        id = "member_mail_delete_${detail.id}",
                        label = "删除这封邮件"
                    )
                )
            }
            add(
                AccessibleRow(
                    id = "member_mail_back_list",
                    label = "返回会员邮箱"
                )
            )
        }
    }

    /**
     * Negative ids are clamped, so -5 becomes "member_mail_open_0".
     */
    fun mailRowId(mailId: Int): String = "member_mail_open_${mailId.coerceAtLeast(0)}"

    fun mailIdFromRowId(rowId: String, prefix: String): Int? {
        val raw = rowId.removePrefix(prefix)
        // removePrefix returns the string unchanged when the prefix is absent, so equality means
        // the row does not match. A suffix that is not an integer, such as in
        // "member_mail_open_x", also gives null.
        if (raw == rowId) return null
        return raw.toIntOrNull()
    }

    private fun listTitle(mail: MemberMailItem): String {
        val readText = if (mail.read) "已读" else "未读"
        // Branch order sets precedence. An expired mail with unclaimed attachments reads 已过期, and
        // an empty attachment list is reported before the claimed flag is checked.
        val attachText = when {
            mail.expired -> "已过期"
            mail.attachments.isEmpty() -> "无附件"
            mail.claimed -> "附件已领取"
            mail.claimable -> "有可领取附件"
            else -> "有附件"
        }
        val timeText = mail.sendAt.trim().takeIf { it.isNotEmpty() }?.let { "，发送时间$it" }.orEmpty()
        return mail.title.text("未命名邮件") + "，" + readText + "，" + attachText + timeText
    }

    private fun detailStatus(detail: MemberMailDetail): String {
        val readText = if (detail.read) "已读" else "未读"
        // Uses the same precedence as listTitle, but the claimable and fallback wording differ.
        val attachText = when {
            detail.expired -> "已过期"
            detail.attachments.isEmpty() -> "无附件"
            detail.claimed -> "附件已领取"
            detail.claimable -> "附件可领取"
            else -> "有附件，当前不可领取"
        }
        return "邮件状态：$readText，$attachText"
    }

    private fun List<MemberMailAttachment>.attachmentText(): String {
        // Attachments with an amount of 0 or less are skipped. If none remain, the joined string
        // is empty and ifBlank replaces it with 无附件. For example, a "coin" attachment of 5 becomes
        // "金币5个".
        return filter { it.amount > 0 }
            .joinToString(separator = "，") { attachment ->
                "${rewardName(attachment.rewardKey)}${attachment.amount}个"
            }
            .ifBlank { "无附件" }
    }

    private fun rewardName(rewardKey: String): String {
        // Unknown keys are shown as the trimmed key itself. Only a blank key becomes 未知奖励.
        return when (rewardKey.trim()) {
            "premium_convertible" -> "钻石"
            "premium_game" -> "绑定钻石"
            "points" -> PointTerm.name
            "coin" -> "金币"
            else -> rewardKey.trim().ifBlank { "未知奖励" }
        }
    }

    /**
     * Returns the trimmed string, or the fallback when it is blank.
     */
    private fun String.text(fallback: String): String = trim().ifBlank { fallback }
}
