/*
 * Records which industry, area and concept boards one stock belongs to, as decoded from JSON.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class StockBoards(
    val provider: String = "",
    val secid: String = "",
    val code: String = "",
    val name: String = "",
    val market: String = "",
    @SerializedName("industry_board")
    val industryBoard: String = "",
    @SerializedName("area_board")
    val areaBoard: String = "",
    @SerializedName("concept_boards")
    val conceptBoards: List<String> = emptyList(),
)
