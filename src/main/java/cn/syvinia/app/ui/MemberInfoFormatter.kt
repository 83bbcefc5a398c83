/*
 * Renders a member's profile as one text block of label-value lines separated by blank lines, with
 * placeholder text for missing fields. It first passes the member's point name to PointTerm, then
 * reads PointTerm.name for the points label, so that update must come before the read.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.Member
import java.math.RoundingMode

object MemberInfoFormatter {
    fun format(member: Member): String {
        PointTerm.update(member.pointsName)
        // VIP status comes from the flag, or from a role of vip in any case, or 4.
        val vip = member.isVip == true ||
            (member.role.orEmpty().equals("vip", ignoreCase = true) || member.role == "4")
        val level = member.levelText?.takeIf { it.isNotBlank() } ?: if (vip) "VIP会员" else "普通会员"
        val nickname = formatIdentity(member.nickname)
        val email = member.authType.orEmpty().equals("email", ignoreCase = true)
        val identityLabel = if (email) "邮箱" else "通行证名称"
        val identityValue = formatIdentity(if (email) member.email else member.passportName)
        val memberId = formatMemberId(member.id)
        val expiry = member.vipExpiresAt?.takeIf { it.isNotBlank() } ?: "未返回到期时间"
        val remainingDays = member.vipDaysLeft ?: 0
        // The remaining-days suffix needs both a non-blank expiry and a positive count, so an
        // expiry with 0 days shows the date alone.
        val displayExpiry = if (!member.vipExpiresAt.isNullOrBlank() && remainingDays > 0) "$expiry，剩余${remainingDays}天" else expiry
        // Non-VIP members get no expiry line.
        val vipLine = if (vip) "VIP到期：$displayExpiry\n\n" else ""
        val pointName = PointTerm.name
        val pointValue = formatPointBalance(member.balance)
        val coin = member.coin?.takeIf { it.isNotBlank() } ?: "0"
        val premium = member.premiumConvertible?.takeIf { it.isNotBlank() } ?: "0"
        val boundPremium = member.premiumGame?.takeIf { it.isNotBlank() } ?: "0"
        return "昵称：$nickname\n\n$identityLabel：$identityValue\n\n通行证ID：$memberId\n\n会员等级：$level\n\n$vipLine$pointName：$pointValue\n\n游戏资产：\n\n金币：$coin\n\n钻石：$premium\n\n绑定钻石：$boundPremium"
    }

    private fun formatIdentity(value: String?): String = value.orEmpty().trim().ifBlank { "未返回" }

    private fun formatMemberId(value: String?): String {
        val text = value.orEmpty().trim()
        if (text.isBlank()) return "未返回"
        val numeric = text.toLongOrNull()
        // Numeric IDs of zero or below are treated as not returned, while non-numeric text passes
        // through unchanged.
        return if (numeric != null && numeric <= 0L) "未返回" else text
    }

    private fun formatPointBalance(value: String?): String {
        val text = value.orEmpty().trim()
        if (text.isBlank()) return "0"
        val number = text.toBigDecimalOrNull() ?: return text
        // Rounds toward zero to a whole number: 12.9 gives 12 and -3.7 gives -3, while unparseable
        // text is shown as is.
        return number.setScale(0, RoundingMode.DOWN).toPlainString()
    }
}
