/*
 * Runs one stock lookup for the requested mode and records the outcome in stockSearchState. Each
 * success copies the state with the query, mode, a status line and the payload. It then sets
 * currentRenderer to a lambda that redraws the same view and renders immediately. Announcement and
 * guba results also queue focus on their first row's id. Every error goes to
 * handleStockSearchError with the button, status view and message. History always asks for 20
 * entries, and neither history nor quote uses pageNumber.
 */
package cn.syvinia.app.ui

import android.widget.Button
import android.widget.TextView
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.runStockSearch(
    mode: String,
    query: String,
    searchButton: Button,
    status: TextView,
    pageNumber: Int,
) {
        when (mode) {
            "history" -> when (val result = viewModel.stockHistory(query, 20)) {
                is AppResult.Success -> {
                    stockSearchState = stockSearchState.copy(
                        query = query,
                        mode = mode,
                        status = if (result.value.items.isEmpty()) "未找到历史行情。" else "已获取${result.value.items.size}条历史行情。",
                        history = result.value,
                    )
                    // History shows a summary detail rather than the search list, and the stored
                    // renderer repeats exactly that call for later redraws.
                    currentRenderer = { showStockHistorySummaryDetail(query, result.value) }
                    showStockHistorySummaryDetail(query, result.value)
                }

                is AppResult.Error -> handleStockSearchError(searchButton, status, result.message)
            }

            "announcements" -> when (val result = viewModel.stockAnnouncements(query, pageNumber)) {
                is AppResult.Success -> {
                    stockSearchState = stockSearchState.copy(
                        query = query,
                        mode = mode,
                        status = if (result.value.items.isEmpty()) "未找到公司公告。" else "第${result.value.page}页，已获取${result.value.items.size}条公司公告。",
                        announcements = result.value,
                    )
                    // An empty result gives a null id, which replaces any focus id left from an
                    // earlier search.
                    pendingStockListFocusId = result.value.items.firstOrNull()?.let(StockRowsBuilder::announcementRowId)
                    currentRenderer = { showStockSearch(mode) }
                    renderStockSearch(mode)
                }

                is AppResult.Error -> handleStockSearchError(searchButton, status, result.message)
            }

            "guba" -> when (val result = viewModel.stockGubaList(query, pageNumber)) {
                is AppResult.Success -> {
                    stockSearchState = stockSearchState.copy(
                        query = query,
                        mode = mode,
                        status = if (result.value.items.isEmpty()) "未找到股吧帖子。" else "第${result.value.page}页，已获取${result.value.items.size}条股吧帖子。",
                        guba = result.value,
                    )
                    pendingStockListFocusId = result.value.items.firstOrNull()?.let(StockRowsBuilder::gubaRowId)
                    currentRenderer = { showStockSearch(mode) }
                    renderStockSearch(mode)
                }

                is AppResult.Error -> handleStockSearchError(searchButton, status, result.message)
            }

            // Any other mode falls back to the realtime quote.
            else -> when (val result = viewModel.stockQuote(query)) {
                is AppResult.Success -> {
                    // The mode is normalized to "quote", so an unrecognized mode such as "foo" is
                    // stored and rendered as a quote search.
                    stockSearchState = stockSearchState.copy(
                        query = query,
                        mode = "quote",
                        status = "行情已更新，请点击查看实时行情。",
                        quote = result.value,
                    )
                    // The quote always focuses a fixed detail row rather than a row derived from
                    // the result.
                    pendingStockListFocusId = "stock_quote_detail"
                    currentRenderer = { showStockSearch("quote") }
                    renderStockSearch("quote")
                }

                is AppResult.Error -> handleStockSearchError(searchButton, status, result.message)
            }
        }
}
