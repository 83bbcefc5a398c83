package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.ChinaScienceDetail
import cn.syvinia.app.model.ChinaSciencePage
import cn.syvinia.app.model.NoticeBootstrap
import cn.syvinia.app.model.NoticeDetail
import cn.syvinia.app.model.NoticePage
import cn.syvinia.app.model.NoticeSettings

class SyviniaRepository(
    private val api: SyviniaApiService
) {
    suspend fun chinaScienceList(category: String, page: Int): AppResult<ChinaSciencePage> {
        return chinaScienceCall {
            val normalizedCategory = requireChinaScienceCategory(category)
            // Both inputs are checked before the token is read, so a bad category or page fails
            // without a token lookup.
            check(ChinaSciencePagePolicy.isValid(page)) { "页码无效，请重新输入。" }
            val token = requireToken()
            val result = parseObject(
                unwrapDataOrThrow(api.chinaScienceList(category = normalizedCategory, page = page, token = token)),
                ChinaSciencePage::class.java
            ) ?: error("中国科普内容暂时无法加载，请稍后重试。")
            // The server must echo the requested category and page and respect the fixed page size of 20.
            check(
                result.category == normalizedCategory &&
                    result.page == page &&
                    result.pageSize == 20 &&
                    ChinaSciencePagePolicy.isValid(result.totalPages) &&
                    result.items.size <= 20 &&
                    result.items.all { item ->
                        item.detailKey.isNotBlank() &&
                            item.title.isNotBlank() &&
                            item.contentType in CHINA_SCIENCE_CONTENT_TYPES
                    }
            ) { "中国科普内容暂时无法加载，请稍后重试。" }
            result
        }
    }

    suspend fun chinaScienceDetail(detailKey: String): AppResult<ChinaScienceDetail> {
        return chinaScienceCall {
            // The returned detail must carry the key that was requested, or it is rejected.
            val expectedKey = requireChinaScienceDetailKey(detailKey)
            val token = requireToken()
            val detail = parseObject(
                unwrapDataOrThrow(api.chinaScienceDetail(detailKey = expectedKey, token = token)),
                ChinaScienceDetail::class.java
            ) ?: error("中国科普内容暂时无法加载，请稍后重试。")
            check(
                detail.detailKey == expectedKey &&
                    detail.category in CHINA_SCIENCE_CATEGORIES &&
                    detail.contentType in CHINA_SCIENCE_CONTENT_TYPES &&
                    detail.title.isNotBlank() &&
                    detail.readerText.isNotBlank() &&
                    detail.durationSeconds >= 0
            ) { "中国科普内容暂时无法加载，请稍后重试。" }
            detail
        }
    }

    suspend fun saveChinaScienceFavorite(detail: ChinaScienceDetail): AppResult<Boolean> {
        return chinaScienceCall {
            // Key and category are checked while the payload is built, before the token is read in
            // the call below.
            val request = FavoriteCloudMapper.toPayload(
                FavoriteCloudMapper.fromChinaScience(
                    requireChinaScienceDetailKey(detail.detailKey),
                    detail.title,
                    requireChinaScienceCategory(detail.category),
                    detail.contentType
                )
            )
            unwrapDataOrThrow(
                api.chinaScienceFavoriteSave(
                    token = requireToken(),
                    itemKey = request.itemKey,
                    title = request.title,
                    url = request.url,
                    routeName = request.routeName,
                    routeParams = request.routeParams,
                    itemType = request.itemType,
                    itemId = request.itemId,
                    source = request.source
                )
            )
            // Success means only that the reply unwrapped without error; its content is not read.
            true
        }
    }

    suspend fun deleteChinaScienceFavorite(detailKey: String): AppResult<Boolean> {
        return chinaScienceCall {
            val expectedKey = requireChinaScienceDetailKey(detailKey)
            val response = unwrapDataOrThrow(
                api.chinaScienceFavoriteDelete(
                    token = requireToken(),
                    itemKey = "article:china-science:$expectedKey"
                )
            )
            // A missing or unreadable "removed" flag counts as removed.
            (if (response.isJsonObject) response.asJsonObject.get("removed") else null)
                ?.asBooleanSafely()
                ?: true
        }
    }

    suspend fun noticeBootstrap(): AppResult<NoticeBootstrap> {
        return noticeCall {
            // Unlike the science calls, a missing token does not fail here; the request is still
            // sent.
            NoticeResponseParser.bootstrap(api.noticeBootstrap(token = getToken().orEmpty()))
        }
    }

    suspend fun noticeList(page: Int = 1, size: Int = 20): AppResult<NoticePage> {
        return noticeCall {
            NoticeResponseParser.list(
                api.noticeList(page = page.coerceAtLeast(1), size = size.coerceIn(1, 50))
            )
        }
    }

    suspend fun noticeDetail(id: Long): AppResult<NoticeDetail> {
        return noticeCall {
            NoticeResponseParser.detail(api.noticeDetail(id = id))
        }
    }

    suspend fun noticeSettings(): AppResult<NoticeSettings> {
        return noticeCall {
            NoticeResponseParser.settings(api.noticeSettings())
        }
    }

}
