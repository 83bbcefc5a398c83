/*
 * Runs a keyword search against one chosen source. It first adjusts the page and fixes the page
 * size per source, then calls the matching endpoint, and hands the raw response with that same
 * page and size to the parser. Each named source sends the token as both authorization and debug
 * token. Any other source goes through the generic endpoint by its code, with no token argument
 * and with the caller's page and size unchanged.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.GlobalSearchPage

suspend fun SyviniaRepository.globalSearch(
    source: GlobalSearchSource,
    keyword: String,
    page: Int,
    size: Int,
): GlobalSearchPage {
    val requestedPage = when (source) {
        // Aggregate search takes no paging, so page is pinned to 1 for the parser.
        GlobalSearchSource.ANYSEARCH -> 1
        // These sources clamp page to 1..20, e.g. 0 becomes 1 and 25 becomes 20.
        GlobalSearchSource.BAIDU,
        GlobalSearchSource.SO,
        GlobalSearchSource.BING,
        GlobalSearchSource.BILIBILI,
        GlobalSearchSource.BING_IMAGES,
        GlobalSearchSource.WECHAT -> page.coerceIn(1, 20)
        else -> page
    }
    // The caller's size is ignored for the listed sources, which always get 10 or 20 depending on
    // the source.
    val requestedSize = when (source) {
        GlobalSearchSource.ANYSEARCH,
        GlobalSearchSource.BAIDU,
        GlobalSearchSource.BING,
        GlobalSearchSource.WECHAT -> 10
        GlobalSearchSource.SO,
        GlobalSearchSource.BILIBILI,
        GlobalSearchSource.BING_IMAGES -> 20
        else -> size
    }
    val response = when (source) {
        GlobalSearchSource.ANYSEARCH -> {
            api.aggregateSearch(
                authorization = requireToken(),
                keyword = keyword,
            )
        }
        GlobalSearchSource.BAIDU -> {
            // The token is read once and reused for both arguments, so they always carry the same
            // value.
            val token = requireToken()
            api.baiduSearch(
                authorization = token,
                debugToken = token,
                keyword = keyword,
                page = requestedPage,
                pageSize = requestedSize,
            )
        }
        GlobalSearchSource.SO -> {
            val token = requireToken()
            api.soSearch(
                authorization = token,
                debugToken = token,
                keyword = keyword,
                page = requestedPage,
                pageSize = requestedSize,
            )
        }
        GlobalSearchSource.BING -> {
            val token = requireToken()
            api.bingSearch(
                authorization = token,
                debugToken = token,
                keyword = keyword,
                page = requestedPage,
                pageSize = requestedSize,
            )
        }
        GlobalSearchSource.BILIBILI -> {
            val token = requireToken()
            api.bilibiliSearch(
                authorization = token,
                debugToken = token,
                keyword = keyword,
                page = requestedPage,
                pageSize = requestedSize,
            )
        }
        GlobalSearchSource.BING_IMAGES -> {
            val token = requireToken()
            api.bingImageSearch(
                authorization = token,
                debugToken = token,
                keyword = keyword,
                page = requestedPage,
                pageSize = requestedSize,
            )
        }
        GlobalSearchSource.WECHAT -> {
            val token = requireToken()
            api.wechatSearch(
                authorization = token,
                debugToken = token,
                keyword = keyword,
                page = requestedPage,
                pageSize = requestedSize,
            )
        }
        else -> api.globalSearch(
            type = source.code,
            keyword = keyword,
            page = requestedPage,
            size = requestedSize,
        )
    }
    // The parser receives the adjusted page and size rather than the caller's, so the result
    // reflects what was actually requested.
    return GlobalSearchResponseParser.parse(
        source = source,
        page = requestedPage,
        size = requestedSize,
        response = response,
    )
}
