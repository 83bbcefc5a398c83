/*
 * One leaderboard row; level defaults to 1 and memberType to a fixed label when the JSON omits
 * them.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmLeaderboardItem(
    val rank: Int = 0,
    val nickname: String = "",
    val score: Int = 0,
    val level: Int = 1,
    @SerializedName("land_count") val landCount: Int = 0,
    @SerializedName("member_type") val memberType: String = "普通会员"
)
