/*
 * Deletes a favorite, then reloads the current group and re-renders it with focus set near the
 * removed row. Any failure, including a refused delete or a failed reload, only shows a message
 * and leaves the list unchanged.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.confirmRemoveFavorite(item: FavoriteItem, removedIndex: Int) {
    when (val removed = viewModel.removeFavorite(item)) {
        is AppResult.Error -> showMessage(removed.message)
        is AppResult.Success -> {
            // A Success holding false means the record was not deleted, so no reload happens.
            if (!removed.value) { showMessage("删除收藏失败，云端记录未删除。"); return }
            when (val refreshed = viewModel.favorites(currentFavoriteGroup)) {
                is AppResult.Success -> {
                    val favorites = refreshed.value
                    // Keep focus near the removed row: same index, then the previous one, then the first row.
                    val focusId = when {
                        // Example: removing index 4 from five rows leaves rows 0 to 3, so index 4
                        // misses and row 3 gets focus; an empty list focuses the "empty" id.
                        favorites.isEmpty() -> "empty"
                        removedIndex in favorites.indices -> FavoriteItemsBuilder.rowId(favorites[removedIndex])
                        removedIndex - 1 in favorites.indices -> FavoriteItemsBuilder.rowId(favorites[removedIndex - 1])
                        else -> FavoriteItemsBuilder.rowId(favorites.first())
                    }
                    // Stored before renderFavoriteList is called.
                    pendingFavoriteFocusId = focusId
                    renderFavoriteList(currentFavoriteGroup, favorites)
                    showMessage("已删除收藏。")
                }
                is AppResult.Error -> showMessage(refreshed.message)
            }
        }
    }
}
