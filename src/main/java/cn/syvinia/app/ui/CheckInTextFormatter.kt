/*
 * Builds the multi-line daily check-in message from a CheckInResult. It first hands the result's
 * points name to PointTerm, then builds the normal and VIP reward phrases with rewardText and adds
 * blank lines between sections. A missing or blank balance, coin or diamond value is shown as "0".
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.CheckInResult

object CheckInTextFormatter {
    fun format(result: CheckInResult): String {
        // This runs first, so every later read of PointTerm.name and PointTerm.replace, here and
        // in rewardText, comes after the update for this result.
        PointTerm.update(result.pointsName)
        val normalReward = rewardText(result.rewardText, result.basePoints, result.baseCoin, result.baseDiamond, result.reward)
        // The VIP phrase has no legacy fallback and allows an empty result. With no positive VIP
        // amounts it comes back blank, and the check below skips the VIP paragraph.
        val vipReward = rewardText(result.vipRewardText, result.vipPoints, result.vipCoin, result.vipDiamond, null, true)
        val lines = mutableListOf("每日签到", "")
        if (result.already == true) {
            lines += "您今天已经签到过了，请明天再来。"
            lines += ""
        }
        lines += "您今日签到获得$normalReward。"
        if (vipReward.isNotBlank()) {
            lines += ""
            lines += "您是尊贵的VIP，额外获得${vipReward}奖励。"
        }
        lines += ""
        lines += "当前余额：${result.balance.orEmpty().ifBlank { "0" }} ${PointTerm.name}"
        lines += "当前金币：${result.coin.orEmpty().ifBlank { "0" }}"
        lines += "当前钻石：${result.premiumConvertible.orEmpty().ifBlank { "0" }}"
        return lines.joinToString("\n")
    }

    private fun rewardText(
        apiText: String?,
        points: String?,
        coin: String?,
        diamond: String?,
        legacyPoints: String?,
        allowEmpty: Boolean = false,
    ): String {
        // Text supplied by the API takes precedence over the computed parts.
        if (!apiText.isNullOrBlank()) return PointTerm.replace(apiText.trim())
        val parts = mutableListOf<String>()
        // The legacy value is used only when points is null or blank. For example, points " " with
        // legacyPoints "5" gives "5".
        val normalPoints = points.orEmpty().ifBlank { legacyPoints.orEmpty() }
        // Only amounts that parse above zero are listed, so "abc" and "-3" are both dropped.
        if (normalPoints.toRewardNumber() > 0) parts += normalPoints.trim() + PointTerm.name
        if (coin.toRewardNumber() > 0) parts += coin.orEmpty().trim() + "金币"
        if (diamond.toRewardNumber() > 0) parts += diamond.orEmpty().trim() + "钻石"
        if (parts.isEmpty() && allowEmpty) return ""
        // The normal reward is never empty. When all amounts are zero it reads "0" followed by
        // PointTerm.name.
        if (parts.isEmpty()) parts += "0" + PointTerm.name
        return parts.joinToString("，")
    }

    private fun String?.toRewardNumber(): Double = this?.trim()?.toDoubleOrNull() ?: 0.0
}
