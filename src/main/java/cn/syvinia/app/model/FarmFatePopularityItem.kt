/*
 * Gson model of one ranked popularity entry; defaults fill any field the JSON omits, such as level
 * 1.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmFatePopularityItem(
    val rank: Int = 0,
    val nickname: String = "",
    val category: String = "",
    val summary: String = "",
    @SerializedName("like_count") val likeCount: Int = 0,
    val level: Int = 1,
    @SerializedName("member_type") val memberType: String = "普通会员",
)
