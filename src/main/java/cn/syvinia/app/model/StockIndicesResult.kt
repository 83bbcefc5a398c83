/*
 * Named index groups plus a today overview from one provider.
 */
package cn.syvinia.app.model

data class StockIndicesResult(
    val provider: String = "",
    val groups: List<StockIndexGroup> = emptyList(),
    val overview: StockTodayOverview = StockTodayOverview(),
)
