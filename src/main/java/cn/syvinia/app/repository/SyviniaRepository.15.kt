package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.BilibiliVideoDetail
import cn.syvinia.app.model.TopHubHome
import cn.syvinia.app.model.TopHubItem
import cn.syvinia.app.model.TopHubNode
import cn.syvinia.app.model.TopHubPage

class SyviniaRepository(private val api: SyviniaApiService) {
    suspend fun downloadBingImage(id: String, purpose: String): AppResult<ByteArray> {
        val safeId = id.trim()
        val safePurpose = purpose.trim().lowercase()
        // Purpose is lowercased before the check, so "Preview" passes. A blank id or any other
        // purpose returns an error without making a request.
        if (safeId.isBlank() || safePurpose !in setOf("preview", "original", "thumbnail")) {
            return AppResult.Error("图片下载参数无效，请重新搜索后再试。")
        }
        return call {
            api.bingImageDownload(id = safeId, purpose = safePurpose).bytes()
        }
    }

    suspend fun bilibiliDetail(bvid: String): AppResult<BilibiliVideoDetail> {
        val safeBvid = bvid.trim()
        // An invalid bvid fails here, before a token is read or a request is sent.
        if (!BilibiliUrlPolicy.validBvid(safeBvid)) return AppResult.Error("该视频暂时无法播放，请选择其他视频。")
        return call {
            val token = requireToken()
            BilibiliResponseParser.parseDetail(
                api.bilibiliDetail(headerToken = token, token = token, bvid = safeBvid)
            )
        }
    }

    suspend fun resolveWechatArticle(query: String, page: Int, itemId: String): AppResult<String> {
        val safeQuery = query.trim()
        val safeItemId = itemId.trim()
        if (safeQuery.isBlank() || safeItemId.isBlank()) return AppResult.Error("微信文章链接已失效，请重新搜索。")
        return call {
            val token = requireToken()
            GlobalSearchResponseParser.parseWechatArticleUrl(
                safeItemId,
                api.wechatArticleOpen(
                    headerToken = token,
                    token = token,
                    keyword = safeQuery,
                    page = page.coerceIn(1, 20),
                    itemId = safeItemId
                )
            )
        }
    }

    suspend fun globalSearchCatalog(): AppResult<GlobalSearchCatalog> = call {
        GlobalSearchCatalogParser.parse(api.globalSearchCatalog())
    }

    suspend fun topHubHome(force: Boolean = false): AppResult<TopHubHome> = call {
        // Force is sent as 1 or null, while dryRun and confirmCharge always carry 1 or 0.
        TopHubResponseParser.home(api.topHub(cmd = "home", force = if (force) 1 else null))
    }

    suspend fun topHubHot(
        page: Int,
        force: Boolean = false,
        dryRun: Boolean = false,
        confirmCharge: Boolean = true
    ): AppResult<TopHubPage<TopHubItem>> = call {
        // A missing token throws inside call, so no request is made.
        val token = getToken()
            ?: throw IllegalStateException("请先登录会员后查看热榜。")
        // Page is not sent to the API. It goes only to the parser.
        TopHubResponseParser.hot(
            api.topHub(
                cmd = "hot",
                force = if (force) 1 else null,
                token = token,
                dryRun = if (dryRun) 1 else 0,
                confirmCharge = if (confirmCharge) 1 else 0
            ),
            page
        )
    }

    suspend fun topHubNodes(
        categoryId: Int,
        page: Int
    ): AppResult<TopHubPage<TopHubNode>> = call {
        TopHubResponseParser.nodes(
            api.topHub(
                cmd = "nodes",
                categoryId = categoryId,
                page = TopHubResponseParser.providerPage(page)
            ),
            page
        )
    }

    suspend fun topHubList(
        hashId: String,
        page: Int,
        dryRun: Boolean = false,
        confirmCharge: Boolean = true
    ): AppResult<TopHubPage<TopHubItem>> = call {
        val token = getToken()
            ?: throw IllegalStateException("请先登录会员后查看热榜。")
        TopHubResponseParser.list(
            api.topHub(
                cmd = "list",
                hashId = hashId,
                token = token,
                dryRun = if (dryRun) 1 else 0,
                confirmCharge = if (confirmCharge) 1 else 0
            ),
            page
        )
    }

    suspend fun topHubSearch(query: String, page: Int): AppResult<TopHubPage<TopHubItem>> = call {
        // The query is trimmed but not checked for blank before it is sent.
        val token = getToken() ?: throw IllegalStateException("请先登录或注册会员。")
        TopHubResponseParser.search(api.topHub(cmd = "search", query = query.trim(), token = token), page)
    }

}
