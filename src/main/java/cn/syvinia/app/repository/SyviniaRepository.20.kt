package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.CloudNote
import cn.syvinia.app.model.CloudNotePage
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.WebNavigationCatalog

class SyviniaRepository(
    private val api: SyviniaApiService
) {
    suspend fun favorites(group: String): AppResult<List<FavoriteItem>> = call {
        val token = requireToken()
        // The same token fills both the token and the appSignature fields.
        val response = api.favoriteList(token = token, appSignature = token)
        FavoriteCloudMapper.filterByGroup(
            FavoriteCloudMapper.listFromCloud(unwrapDataOrThrow(response)),
            group
        )
    }

    suspend fun favoriteEdit(
        favorite: FavoriteItem,
        title: String,
        url: String = favorite.url,
        tags: List<String> = favorite.tags
    ): AppResult<FavoriteItem> = call {
        validateFavoriteForDelete(favorite)
        val token = requireToken()
        val cleanTitle = title.trim()
        check(cleanTitle.isNotBlank()) { "收藏名称不能为空。" }
        val normalizedTags = FavoriteTagPolicy.normalize(tags)
        // The url argument is ignored unless the source allows URL edits, so the stored URL is
        // kept.
        val targetUrl = if (FavoriteTagPolicy.canEditUrl(favorite.source)) url.trim() else favorite.url
        // Passes whenever the URL is not editable; an editable URL also requires an external item.
        check(!FavoriteTagPolicy.canEditUrl(favorite.source) || FavoriteTagPolicy.isExternal(favorite.kind, favorite.source)) {
            "收藏网址来源无效。"
        }
        // The payload is used only for its tags, while the title and URL are sent as given here.
        val payload = FavoriteCloudMapper.toPayload(
            favorite.copy(title = cleanTitle, url = targetUrl, tags = normalizedTags)
        )
        // The edited item may come back wrapped in an "item" field.
        val updated = unwrapDataOrThrow(
            api.favoriteEdit(
                favoriteKey = FavoriteCloudMapper.itemKeys(favorite).first(),
                title = cleanTitle,
                url = targetUrl,
                tags = payload.tags,
                token = token,
                appSignature = token
            )
        ).let { value ->
            if (value.isJsonObject) value.asJsonObject.firstExisting("item") ?: value else value
        }
        FavoriteCloudMapper.fromCloudItem(updated)
    }

    suspend fun favoriteTags(): AppResult<List<String>> = call {
        val token = requireToken()
        val data = unwrapDataOrThrow(api.favoriteTags(token = token, appSignature = token))
        // Tags come from "items" or "tags"; data that is not an object, or has neither array,
        // yields an empty list.
        val array = when {
            data.isJsonObject -> data.asJsonObject.firstExisting("items", "tags")?.takeIf { it.isJsonArray }?.asJsonArray
            else -> null
        }
        array?.let { FavoriteTagPolicy.normalize(it.mapNotNull { element -> element.asString }) } ?: emptyList()
    }

    suspend fun webNavigation(): AppResult<WebNavigationCatalog> = call {
        val token = requireToken()
        val response = api.webNavigation(token = token)
        parseObject(unwrapDataOrThrow(response), WebNavigationCatalog::class.java)
            ?: error("上网导航暂时无法加载，请稍后重试。")
    }

    suspend fun migrateLegacyFavorites(
        legacy: List<FavoriteItem>,
        clearAll: () -> Unit
    ): AppResult<Int> = call(migrateLegacyFavoritesBlock(legacy, this, clearAll))

    suspend fun cloudNoteList(query: String = "", tag: String = "", page: Int = 1): AppResult<CloudNotePage> = call {
        val token = requireToken()
        parseObject(
            unwrapDataOrThrow(
                api.cloudNoteList(token = token, query = query, tag = tag, page = page.coerceAtLeast(1))
            ),
            CloudNotePage::class.java
        ) ?: CloudNotePage()
    }

    suspend fun cloudNoteDetail(id: String): AppResult<CloudNote> = call {
        val token = requireToken()
        parseObject(
            unwrapDataOrThrow(api.cloudNoteDetail(token = token, id = id)),
            CloudNote::class.java
        ) ?: error("cloud_note_not_found")
    }

    suspend fun cloudNoteSave(id: String, title: String, content: String, tags: String): AppResult<CloudNote> = call {
        val token = requireToken()
        parseObject(
            unwrapDataOrThrow(
                api.cloudNoteSave(id = id, title = title, content = content, tags = tags, token = token)
            ),
            CloudNote::class.java
        ) ?: error("cloud_note_write_failed")
    }

}
