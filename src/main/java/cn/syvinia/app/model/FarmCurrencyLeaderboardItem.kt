/*
 * Holds one row of a currency ranking, parsed by Gson with member_type mapped to memberType.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Level defaults to 1 and memberType to a fixed Chinese label.
 */
data class FarmCurrencyLeaderboardItem(
    val rank: Int = 0,
    val nickname: String = "",
    val coins: Int = 0,
    val gold: Int = 0,
    val level: Int = 1,
    @SerializedName("member_type") val memberType: String = "普通会员"
)
