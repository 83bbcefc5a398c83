/*
 * Builds rows for the member ranking screens: a fixed menu of the three ranking types plus a back
 * row, and a result list of at most ten read-only, focus-requesting entries followed by refresh
 * and back rows.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.MemberRankResult

internal object MemberRankRowsBuilder {
    fun home(): List<AccessibleRow> = listOf(
        AccessibleRow("member_rank_points", "积分排行"),
        AccessibleRow("member_rank_gold", "金币排行"),
        AccessibleRow("member_rank_diamond", "钻石排行"),
        AccessibleRow("member_rank_back_center", "返回会员中心"),
    )

    fun result(value: MemberRankResult): List<AccessibleRow> {
        // A blank title from the result falls back to the name derived from its type.
        val title = value.title.ifBlank { rankTitle(value.type) }
        val rows = value.items.take(10).mapIndexed { index, item ->
            // Non-positive ranks fall back to the position in the list.
            val rank = item.rank.takeIf { it > 0 } ?: index + 1
            AccessibleRow(
                id = "member_rank_item_$rank",
                title = "第${rank}名，${item.nickname.trim()}，${item.value.stripTrailingZeros().toPlainString()}${item.unit.trim()}",
                enabled = false,
                requestFocus = true,
            )
        }
        // With no entries, a single placeholder row names the title, such as 暂无积分排行数据。, and the
        // refresh and back rows follow either way.
        return rows.ifEmpty {
            listOf(AccessibleRow("member_rank_empty", "暂无${title}数据。", enabled = false, requestFocus = true))
        } + listOf(
            AccessibleRow("member_rank_refresh", "刷新排行榜"),
            AccessibleRow("member_rank_back_home", "返回会员排行"),
        )
    }

    /**
     * Any type other than the three known ones gets the generic ranking title.
     */
    fun rankTitle(type: String): String = when (type) {
        "points" -> "积分排行"
        "gold" -> "金币排行"
        "diamond" -> "钻石排行"
        else -> "会员排行"
    }

}
