/*
 * Orders favorites with the newest createdAt first. The sort is stable, so equal timestamps keep
 * their input order.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.FavoriteItem

internal fun sortFavoritesByCreatedAtDescending(
    items: Iterable<FavoriteItem>,
): List<FavoriteItem> = items.sortedByDescending { it.createdAt }
