/*
 * Removes the quote's favorite entry through the view model and reports success or the error. It
 * then restores accessibility focus to the triggering view.
 */
package cn.syvinia.app.ui

import android.view.View
import cn.syvinia.app.model.StockQuote
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.handleRemoveStockFromWatchlist(quote: StockQuote, targetView: View?) {
    when (val result = viewModel.removeFavorite(stockFavorite(quote))) {
        is AppResult.Success -> {
            result.value
            showMessage("已从我的自选中删除。")
        }
        is AppResult.Error -> showMessage(result.message)
    }
    // Runs after both outcomes; a null `targetView` skips the focus restore.
    targetView?.post { restoreAccessibilityFocus(targetView) }
}
