package cn.syvinia.app.ui

/**
 * A stock lookup the search page offers: the mode key runStockSearch switches on, and its label.
 */
data class StockSearchMode(val key: String, val label: String)
