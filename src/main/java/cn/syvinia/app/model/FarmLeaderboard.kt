/*
 * Bundles four separate ranking lists; each defaults to empty, so a missing JSON array leaves an
 * empty list.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmLeaderboard(
    val items: List<FarmLeaderboardItem> = emptyList(),
    @SerializedName("fate_popularity") val fatePopularity: List<FarmFatePopularityItem> = emptyList(),
    val coins: List<FarmCurrencyLeaderboardItem> = emptyList(),
    val gold: List<FarmCurrencyLeaderboardItem> = emptyList()
)
