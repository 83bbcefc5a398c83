package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.AibaseDailyArticle
import cn.syvinia.app.model.AibaseDailyListResult
import cn.syvinia.app.model.NvdacnArticle
import cn.syvinia.app.model.NvdacnCategory
import cn.syvinia.app.model.NvdacnListResult
import cn.syvinia.app.model.PengpaiNewsCategory
import cn.syvinia.app.model.SinaNewsArticle
import cn.syvinia.app.model.SinaNewsCategory
import cn.syvinia.app.model.SinaNewsListResult
import cn.syvinia.app.model.ZolNewsArticle
import cn.syvinia.app.model.ZolNewsCategory
import cn.syvinia.app.model.ZolNewsListResult

/**
 * Each method runs its API request and its parser together inside call, so it returns an
 * AppResult.
 */
class SyviniaRepository(
    private val api: SyviniaApiService
) {

    suspend fun nvdacnCategories(): AppResult<List<NvdacnCategory>> =
        call { NvdacnResponseParser.categories(api.nvdacnCategories()) }

    suspend fun nvdacnList(
        category: String,
        page: Int,
        size: Int = 20
    ): AppResult<NvdacnListResult> =
        call {
            NvdacnResponseParser.list(
                api.nvdacnList(
                    category = category.trim().ifBlank { "latest" },
                    page = page.coerceAtLeast(1),
                    size = size.coerceIn(1, 50)
                )
            )
        }

    /**
     * The id is passed through unchanged, without trimming.
     */
    suspend fun nvdacnDetail(id: String): AppResult<NvdacnArticle> =
        call { NvdacnResponseParser.detail(api.nvdacnDetail(id)) }

    suspend fun sinaNewsCategories(): AppResult<List<SinaNewsCategory>> =
        call { SinaNewsResponseParser.categories(api.sinaNewsCategories()) }

    suspend fun sinaNewsList(
        category: String,
        page: Int,
        size: Int = 20
    ): AppResult<SinaNewsListResult> =
        call {
            SinaNewsResponseParser.list(
                api.sinaNewsList(
                    category = category.trim().ifBlank { "latest" },
                    page = page.coerceAtLeast(1),
                    size = size.coerceIn(1, 50)
                )
            )
        }

    suspend fun sinaNewsDetail(id: String): AppResult<SinaNewsArticle> =
        call { SinaNewsResponseParser.detail(api.sinaNewsDetail(id)) }

    suspend fun aibaseDailyList(
        page: Int,
        size: Int = 20
    ): AppResult<AibaseDailyListResult> =
        call {
            AibaseDailyResponseParser.list(
                api.aibaseDailyList(
                    page = page.coerceAtLeast(1),
                    size = size.coerceIn(1, 50)
                )
            )
        }

    suspend fun aibaseDailyDetail(id: String): AppResult<AibaseDailyArticle> =
        call { AibaseDailyResponseParser.detail(api.aibaseDailyDetail(id)) }

    suspend fun zolNewsCategories(): AppResult<List<ZolNewsCategory>> =
        call { ZolNewsResponseParser.categories(api.zolNewsCategories()) }

    suspend fun zolNewsList(
        category: String,
        page: Int,
        size: Int = 20
    ): AppResult<ZolNewsListResult> =
        call {
            ZolNewsResponseParser.list(
                api.zolNewsList(
                    category = category.trim().ifBlank { "latest" },
                    page = page.coerceIn(1, 50),
                    size = size.coerceIn(1, 20)
                )
            )
        }

    /**
     * This overload adds a subcategory and uses the same category, page and size rules as the one
     * above.
     */
    suspend fun zolNewsList(
        category: String,
        subcategory: String,
        page: Int,
        size: Int = 20
    ): AppResult<ZolNewsListResult> =
        call {
            ZolNewsResponseParser.list(
                api.zolNewsList(
                    category = category.trim().ifBlank { "latest" },
                    subcategory = subcategory.trim().takeIf { it.isNotBlank() },
                    page = page.coerceIn(1, 50),
                    size = size.coerceIn(1, 20)
                )
            )
        }

    suspend fun zolNewsDetail(id: String): AppResult<ZolNewsArticle> =
        call { ZolNewsResponseParser.detail(api.zolNewsDetail(id)) }

    suspend fun pengpaiNewsCategories(): AppResult<List<PengpaiNewsCategory>> =
        call { PengpaiNewsResponseParser.categories(api.pengpaiNewsCategories()) }

}
