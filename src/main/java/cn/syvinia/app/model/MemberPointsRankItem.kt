/*
 * Holds one points-ranking row and builds a Chinese sentence from it.
 */
package cn.syvinia.app.model

import cn.syvinia.app.ui.PointTerm

data class MemberPointsRankItem(
    val rank: Int,
    val memberName: String,
    val points: String,
) {
    /**
     * Rebuilt on each read, with points inserted verbatim after PointTerm.name.
     */
    val spokenText: String
        get() = "第${rank}名，会员名：$memberName，${PointTerm.name}：$points"
}
