package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.WenFavoriteSnapshot
import cn.syvinia.app.storage.TokenStore

class SyviniaRepository(
    private val tokenStore: TokenStore,
    private val api: SyviniaApiService,
) {
    suspend fun addWenFavorite(snapshot: WenFavoriteSnapshot): AppResult<FavoriteItem> = call {
        val token = requireToken()
        val envelope = api.wenFavoriteSave(
            authorization = token,
            token = token,
            postId = snapshot.id,
            payload = WenFavoriteSnapshotCodec.encodeForTransport(snapshot)
        )
        val data = unwrapDataOrThrow(envelope)
        // The server must return a non-blank string id. Otherwise the call fails here, before any
        // favorite entry is written.
        val favoriteId = data.takeIf { it.isJsonObject }
            ?.asJsonObject
            ?.get("id")
            ?.takeIf { it.isJsonPrimitive }
            ?.asString
            ?.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("快速问爱收藏保存失败，请稍后重试。")
        // A blank title falls back to a fixed label so the favorite entry always has a title.
        val favoriteTitle = snapshot.title.ifBlank { "快速问爱回答" }
        val favorite = FavoriteItem(
            kind = "wen-answer",
            zoneId = "syvinia-wen",
            id = favoriteId,
            title = favoriteTitle,
            subtitle = "快速问爱"
        )
        val payload = FavoriteCloudMapper.toPayload(favorite)
        try {
            unwrapDataOrThrow(
                api.favoriteSave(
                    authorization = token,
                    token = token,
                    itemKey = payload.itemKey,
                    title = payload.title,
                    url = payload.url,
                    routeName = payload.routeName,
                    routeParams = payload.routeParams,
                    itemType = payload.itemType,
                    itemId = payload.itemId,
                    source = payload.source,
                    tags = payload.tags
                )
            )
            favorite
        } catch (error: Throwable) {
            // Roll back the saved answer when the favorite entry could not be stored.
            runCatching { api.wenFavoriteDelete(authorization = token, token = token, favoriteId = favoriteId) }
            // The original error is rethrown even when the rollback succeeds, and runCatching
            // keeps a failed rollback from hiding it.
            throw error
        }
    }

    suspend fun wenFavorite(snapshotId: String): AppResult<WenFavoriteSnapshot> = call {
        val token = requireToken()
        val data = unwrapDataOrThrow(
            api.wenFavoriteDetail(authorization = token, token = token, favoriteId = snapshotId)
        )
        val payload = data.takeIf { it.isJsonObject }
            ?.asJsonObject
            ?.get("payload")
            ?.takeIf { it.isJsonPrimitive }
            ?.asString
            .orEmpty()
        val snapshot = WenFavoriteSnapshotCodec.decodeFromTransport(payload)
        // A snapshot without a message is rejected. This includes one decoded from the empty
        // string used when the payload is missing.
        snapshot.message?.let { snapshot } ?: error("收藏记录无效，无法打开。")
    }

    suspend fun addFavorite(favorite: FavoriteItem): AppResult<Boolean> = call {
        validateFavorite(favorite)
        val token = requireToken()
        val favorites = FavoriteCloudMapper.listFromCloud(
            unwrapDataOrThrow(api.favoriteList(authorization = token, token = token))
        )
        val existing = favorites.firstOrNull { FavoriteCloudMapper.sameSemanticFavorite(it, favorite) }
        val payloadFavorite = if (existing == null) {
            favorite
        } else {
            // A semantic match reuses the stored cloud keys, so the save updates that entry.
            // Existing tags are kept when the new favorite has none.
            favorite.copy(
                tags = if (favorite.tags.isEmpty()) existing.tags else favorite.tags,
                cloudItemKeys = existing.cloudItemKeys
            )
        }
        val payload = FavoriteCloudMapper.toPayload(payloadFavorite)
        unwrapDataOrThrow(
            api.favoriteSave(
                authorization = token,
                token = token,
                itemKey = payload.itemKey,
                title = payload.title,
                url = payload.url,
                routeName = payload.routeName,
                routeParams = payload.routeParams,
                itemType = payload.itemType,
                itemId = payload.itemId,
                source = payload.source,
                tags = payload.tags
            )
        )
        // True only when the favorite was newly added. An update of an existing match returns
        // false.
        existing == null
    }

    suspend fun removeFavorite(favorite: FavoriteItem): AppResult<Boolean> = call {
        validateFavoriteForDelete(favorite)
        val token = requireToken()
        if (favorite.kind == "wen-answer") {
            val data = unwrapDataOrThrow(
                api.wenFavoriteDelete(authorization = token, token = token, favoriteId = favorite.id)
            )
            // A response without a readable removed flag is treated as a successful removal.
            data.takeIf { it.isJsonObject }
                ?.asJsonObject
                ?.get("removed")
                ?.asBooleanSafely()
                ?: true
        } else {
            val unresolvedKeys = mutableListOf<String>()
            FavoriteCloudMapper.itemKeys(favorite).forEach { itemKey ->
                val data = unwrapDataOrThrow(
                    api.favoriteDelete(authorization = token, token = token, itemKey = itemKey)
                )
                // Only an explicit false marks a key as unresolved. A missing or non-boolean flag
                // counts as removed.
                val removed = data.takeIf { it.isJsonObject }
                    ?.asJsonObject
                    ?.get("removed")
                    ?.asBooleanSafely()
                if (removed == false) unresolvedKeys += itemKey
            }
            // Keep only the cloud keys that the server reported as not removed.
            favorite.cloudItemKeys = unresolvedKeys
            // True when every key was removed, including when the favorite has no keys at all.
            unresolvedKeys.isEmpty()
        }
    }

    fun logout() {
        tokenStore.clearCurrent()
    }
}
