/*
 * One leaderboard row: a player's rank, nickname and score.
 */
package cn.syvinia.app.model

data class FarmArenaLeaderboardItem(
    val rank: Int = 0,
    val nickname: String = "",
    val score: Int = 0
)
