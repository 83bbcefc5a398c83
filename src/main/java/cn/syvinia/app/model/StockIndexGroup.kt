/*
 * A named group of index quotes, empty by default.
 */
package cn.syvinia.app.model

data class StockIndexGroup(
    val name: String = "",
    val items: List<StockQuote> = emptyList(),
)
