/*
 * Exposes read and clear over a FavoriteRepository bound to the older store name. Both calls pass
 * the token straight through to loadAll and clearAll.
 */
package cn.syvinia.app.storage

import android.content.Context

import cn.syvinia.app.model.FavoriteItem

class FavoriteLegacyMigrationStore(context: Context) {
    /**
     * Favorites kept under the older "syvinia_favorites" name.
     */
    private val legacy = FavoriteRepository(context.applicationContext, "syvinia_favorites")

    fun read(token: String): List<FavoriteItem> = legacy.loadAll(token)
    fun clear(token: String) = legacy.clearAll(token)
}
