/*
 * Uploads local favorites to the cloud one at a time, clears local storage, and returns how many
 * were uploaded.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.FavoriteItem

suspend fun SyviniaRepository.migrateLegacyFavorites(legacy: List<FavoriteItem>, clearAll: () -> Unit): Int {
    // An empty list returns 0 before any token is required or any request is made.
    if (legacy.isEmpty()) return 0
    val token = requireToken()
    legacy.forEach { item ->
        validateFavorite(item)
        val payload = FavoriteCloudMapper.toPayload(item)
        unwrapDataOrThrow(api.favoriteSave(
            token = token,
            authorization = token,
            itemKey = payload.itemKey,
            title = payload.title,
            url = payload.url,
            routeName = payload.routeName,
            routeParams = payload.routeParams,
            itemType = payload.itemType,
            itemId = payload.itemId,
            source = payload.source,
            tags = payload.tags
        ))
    }
    // Reached only after every save succeeded.
    clearAll()
    return legacy.size
}
