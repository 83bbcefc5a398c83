package cn.syvinia.app.ui

import cn.syvinia.app.model.FarmFateDetail
import cn.syvinia.app.model.FarmFateLikeResult
import cn.syvinia.app.model.FarmFateList
import cn.syvinia.app.model.FarmLeaderboard
import cn.syvinia.app.model.FarmMailDetail
import cn.syvinia.app.model.FarmMailItem
import cn.syvinia.app.model.FarmMailList

// Builds the row lists for the leaderboard, mail and fate wall screens. The helpers
// below are declared elsewhere in this object:
//   private fun safe(value: String): String
//   private fun copyText(value: String): String
object FarmRowsBuilder {
    fun leaderboardMenuRows(): List<AccessibleRow> {
        return listOf(
            AccessibleRow("farm_rank_fate", "缘分榜"),
            AccessibleRow("farm_rank_score", "评分榜"),
            AccessibleRow("farm_rank_coins", "金币榜"),
            AccessibleRow("farm_rank_gold", "钻石榜"),
            AccessibleRow("farm_back_state", "返回听香物语"),
        )
    }

    fun leaderboardRows(leaderboard: FarmLeaderboard, boardId: String): List<AccessibleRow> {
        // Each board shows at most 10 entries, and an empty board becomes one disabled placeholder
        // row.
        val rows = when (boardId) {
            "farm_rank_fate" -> leaderboard.fatePopularity.take(10).map {
                AccessibleRow(
                    id = "farm_rank_fate_${it.rank}",
                    label = "第${it.rank}名，${safe(it.nickname)}，缘分${it.likeCount.coerceAtLeast(0)}，等级${it.level}，${safe(it.memberType)}",
                )
            }.ifEmpty {
                listOf(AccessibleRow("farm_rank_fate_empty", "缘分榜暂无数据。", enabled = false))
            }

            "farm_rank_score" -> leaderboard.items.take(10).map {
                AccessibleRow(
                    id = "farm_rank_score_${it.rank}",
                    label = "第${it.rank}名，${safe(it.nickname)}，香境评分${it.score}，等级${it.level}，${safe(it.memberType)}",
                )
            }.ifEmpty {
                listOf(AccessibleRow("farm_rank_score_empty", "评分榜暂无数据。", enabled = false))
            }

            "farm_rank_coins" -> leaderboard.coins.take(10).map {
                AccessibleRow(
                    id = "farm_rank_coins_${it.rank}",
                    label = "第${it.rank}名，${safe(it.nickname)}，金币${it.coins.coerceAtLeast(0)}，等级${it.level}，${safe(it.memberType)}",
                )
            }.ifEmpty {
                listOf(AccessibleRow("farm_rank_coins_empty", "金币榜暂无数据。", enabled = false))
            }

            "farm_rank_gold" -> leaderboard.gold.take(10).map {
                AccessibleRow(
                    id = "farm_rank_gold_${it.rank}",
                    label = "第${it.rank}名，${safe(it.nickname)}，钻石${it.gold.coerceAtLeast(0)}，等级${it.level}，${safe(it.memberType)}",
                )
            }.ifEmpty {
                listOf(AccessibleRow("farm_rank_gold_empty", "钻石榜暂无数据。", enabled = false))
            }

            else -> listOf(AccessibleRow("farm_rank_invalid", "排行榜类型无效。", enabled = false))
        }
        // The back row is appended in every branch, including an unknown boardId.
        return rows + AccessibleRow("farm_back_leaderboard", "返回排行")
    }

    fun mailRows(mailList: FarmMailList): List<AccessibleRow> {
        val mailRows = mailList.items
            .map { mail ->
                AccessibleRow(
                    id = mailRowId(mail.mailId),
                    label = mailListTitle(mail),
                    hint = "按确认键打开邮件详情。",
                )
            }
            .ifEmpty { listOf(AccessibleRow("farm_mail_empty", "听香信箱暂无信件。", enabled = false)) }
        val pageRows = buildList {
            if (mailList.page > 1) {
                add(AccessibleRow("farm_mail_prev", "上一页"))
            }
            // Either signal is enough to show the next page. Page 2 of 3 with hasNext false still
            // gets "下一页".
            if (mailList.hasNext || mailList.page < mailList.totalPages) {
                add(AccessibleRow("farm_mail_next", "下一页"))
            }
        }
        // Claim-all always comes first, even when the mailbox is empty.
        return listOf(AccessibleRow("farm_mail_claim_all", "一键领取全部可领取附件")) +
            mailRows +
            pageRows +
            AccessibleRow("farm_back_state", "返回听香物语")
    }

    fun mailDetailRows(detail: FarmMailDetail): List<AccessibleRow> {
        val attachmentText = detail.attachments
            .sortedBy { it.sort }
            .joinToString(separator = "，") { "${safe(it.name)}${it.amount.coerceAtLeast(0)}个" }
            .ifBlank { "无附件" }
        return buildList {
            add(AccessibleRow("farm_mail_detail_title", "标题：${safe(detail.title)}"))
            // A blank timestamp omits the row rather than showing an empty value.
            detail.sendAt.trim().takeIf { it.isNotBlank() }?.let {
                add(AccessibleRow("farm_mail_detail_send_at", "发送时间：${copyText(it)}"))
            }
            detail.expiresAt.trim().takeIf { it.isNotBlank() }?.let {
                add(AccessibleRow("farm_mail_detail_expires_at", "过期时间：${copyText(it)}"))
            }
            add(AccessibleRow("farm_mail_detail_body", "内容：${copyText(detail.body).ifBlank { "无正文" }}"))
            add(AccessibleRow("farm_mail_detail_attachments", "附件：$attachmentText"))
            // The claim row needs all three conditions; an expired or already claimed mail offers
            // only delete and back.
            if (detail.isClaimable && !detail.isClaimed && !detail.isExpired) {
                add(AccessibleRow("farm_mail_claim_${detail.mailId}", "领取这封邮件附件"))
            }
            add(AccessibleRow("farm_mail_delete_${detail.mailId}", "删除这封邮件"))
            add(AccessibleRow("farm_back_mail_list", "返回听香信箱"))
        }
    }

    /**
     * Negative ids clamp to 0, so any negative mailId yields "farm_mail_open_0" and parses back as
     * 0.
     */
    fun mailRowId(mailId: Int): String = "farm_mail_open_${mailId.coerceAtLeast(0)}"

    fun fateRows(fateList: FarmFateList): List<AccessibleRow> {
        val rows = fateList.items
            .filter { it.postId > 0 }
            .map { fate ->
                AccessibleRow(
                    id = fateRowId(fate.postId),
                    label = "会员${safe(fate.nickname)}${safe(fate.category)}，${copyText(fate.bodyPreview).ifBlank { "无正文摘要" }}，点赞${fate.likeCount.coerceAtLeast(0)}",
                    hint = fate.updatedAt.trim().takeIf { it.isNotBlank() }?.let { "更新时间：${copyText(it)}" }.orEmpty(),
                )
            }
            .ifEmpty { listOf(AccessibleRow("farm_fate_empty", "结缘暂无内容。", enabled = false)) }
        val pageRows = buildList {
            if (fateList.page > 1) {
                add(AccessibleRow("farm_fate_prev", "上一页"))
            }
            if (fateList.hasNext || fateList.page < fateList.totalPages) {
                add(AccessibleRow("farm_fate_next", "下一页"))
            }
        }
        return rows + pageRows + listOf(
            AccessibleRow("farm_fate_my", "查看我的结缘发布状态"),
            AccessibleRow("farm_fate_publish", "发布或修改我的信息"),
            AccessibleRow("farm_back_state", "返回听香物语"),
        )
    }

    fun fateDetailRows(detail: FarmFateDetail): List<AccessibleRow> {
        return buildList {
            add(AccessibleRow("farm_fate_detail_category", "分类：${safe(detail.category)}"))
            add(AccessibleRow("farm_fate_detail_nickname", "昵称：${safe(detail.nickname)}"))
            add(AccessibleRow("farm_fate_detail_body", "正文：${copyText(detail.body).ifBlank { "无正文" }}"))
            detail.contact.trim().takeIf { it.isNotBlank() }?.let {
                add(AccessibleRow("farm_fate_detail_contact", "联系方式：${copyText(it)}"))
            }
            add(AccessibleRow("farm_fate_detail_like_count", "点赞：${detail.likeCount.coerceAtLeast(0)}"))
            add(
                AccessibleRow(
                    id = "farm_fate_like_${detail.postId}",
                    label = if (detail.liked) "已点赞" else "点赞这条缘分墙",
                    enabled = detail.canLike && !detail.liked,
                ),
            )
            add(AccessibleRow("farm_fate_copy_body", "复制正文内容"))
            // Untrimmed isNotBlank equals trimmed isNotBlank, so this copy row appears exactly
            // when the contact row above does.
            if (detail.contact.isNotBlank()) {
                add(AccessibleRow("farm_fate_copy_contact", "复制联系方式"))
            }
            add(AccessibleRow("farm_back_fate_list", "返回缘分墙"))
        }
    }

    fun fateLikeResultRows(result: FarmFateLikeResult): List<AccessibleRow> {
        return listOf(
            AccessibleRow(
                id = "farm_fate_like_result",
                label = result.message.ifBlank { "缘分墙点赞成功，当前点赞${result.likeCount.coerceAtLeast(0)}。" },
            ),
            AccessibleRow("farm_back_fate_detail", "返回缘分墙详情"),
        )
    }

    fun fateRowId(postId: Int): String = "farm_fate_post_${postId.coerceAtLeast(0)}"

    fun mailIdFromRowId(rowId: String, prefix: String): Int? {
        // removePrefix returns the input unchanged when the prefix is absent, so the takeIf tells
        // a missing prefix apart from a match. With prefix "farm_mail_open_", "farm_mail_open_42"
        // gives 42, while "farm_fate_post_42" or "farm_mail_open_x" gives null.
        val mailIdText = rowId.removePrefix(prefix).takeIf { it != rowId } ?: return null
        return mailIdText.toIntOrNull()
    }

    private fun mailListTitle(mail: FarmMailItem): String {
        val readState = if (mail.isRead) "已读" else "未读"
        // Order decides precedence: expiry hides every attachment state, and a claimed attachment
        // is reported before a claimable one, so "有可领取附件" only appears for unclaimed, unexpired
        // mail.
        val claimState = when {
            mail.isExpired -> "已过期"
            mail.hasAttachment && mail.isClaimed -> "附件已领取"
            mail.hasAttachment && mail.isClaimable -> "有可领取附件"
            mail.hasAttachment -> "有附件"
            else -> "无附件"
        }
        // The leading comma lives inside this fragment so a missing send time leaves no trailing
        // separator.
        val sendAt = mail.sendAt.trim().takeIf { it.isNotBlank() }?.let { "，发送时间${copyText(it)}" }.orEmpty()
        return "${safe(mail.title)}，$readState，$claimState$sendAt"
    }

}
