/*
 * Wraps the list of history bars; a missing list stays empty.
 */
package cn.syvinia.app.model

data class StockHistoryResult(
    val items: List<StockHistoryItem> = emptyList(),
)
