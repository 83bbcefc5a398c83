/*
 * Carries one page of StockRankItem rows along with the paging fields, including has_next from the
 * JSON.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class StockRankResult(
    val provider: String = "",
    val source: String = "",
    val type: String = "up",
    val page: Int = 1,
    val size: Int = 20,
    @SerializedName("has_next")
    val hasNext: Boolean = false,
    val items: List<StockRankItem> = emptyList(),
) {
    /**
     * Derived from page rather than read from JSON: page 1 gives false and page 2 gives true.
     */
    val hasPrevious: Boolean get() = page > 1
}
