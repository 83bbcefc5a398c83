/*
 * Turns JSON search and video-detail responses into GlobalSearchPage and BilibiliVideoDetail, or
 * throws IllegalStateException with a user-facing message. Each public parse first requires
 * "success" to be true, then requires the data object to have exactly a fixed key set. It reads
 * fields through lenient typed helpers that return null on any mismatch, and range-checks every
 * value. BV ids and covers go through BilibiliUrlPolicy and safeCover. Any bad field aborts the
 * whole parse, so callers never receive partial results.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.BilibiliVideoDetail
import cn.syvinia.app.model.BilibiliVideoPart
import cn.syvinia.app.model.GlobalSearchItem
import cn.syvinia.app.model.GlobalSearchPage
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.net.URI
import java.util.Locale

internal object BilibiliResponseParser {
    /**
     * Thrown for any malformed response, and also used when a failed response has a missing or
     * blank message.
     */
    private const val INVALID_SEARCH = "哔哩哔哩视频搜索接口返回异常，请稍后重试。"
    private const val INVALID_DETAIL = "哔哩哔哩视频详情接口返回异常，请稍后重试。"
    private val gson = Gson()
    /**
     * Matched exactly after lowercasing, so subdomains or lookalike hosts of these names are
     * rejected.
     */
    private val coverHosts = setOf(
        "i0.hdslb.com",
        "i1.hdslb.com",
        "i2.hdslb.com",
        "archive.biliimg.com",
        "bfs.biliimg.com"
    )
    /**
     * These sets are compared with equality, so one extra key or one missing key both reject the
     * response.
     */
    private val searchDataKeys = setOf("source", "page", "size", "total", "has_next", "items")
    private val searchItemKeys = setOf(
        "id",
        "title",
        "item_type",
        "source",
        "route_name",
        "route_params",
        "url"
    )
    private val detailKeys = setOf(
        "bvid",
        "title",
        "author",
        "published_at",
        "description",
        "cover_url",
        "duration",
        "view_count",
        "pages"
    )
    private val partKeys = setOf("page", "cid", "title", "duration")

    fun parseSearch(element: JsonElement): GlobalSearchPage {
        val response = element.objectOrNull() ?: invalidSearch()
        if (response.boolean("success") != true) {
            // A failed response passes the server's own message through; for example, a null or "
            // " message becomes INVALID_SEARCH.
            throw IllegalStateException(response.string("message").orEmpty().ifBlank { INVALID_SEARCH })
        }
        val data = response["data"]?.objectOrNull() ?: invalidSearch()
        if (data.keySet() != searchDataKeys || data.string("source") != "bilibili") invalidSearch()
        val page = data.int("page") ?: invalidSearch()
        val size = data.int("size") ?: invalidSearch()
        val total = data.long("total") ?: invalidSearch()
        val hasNext = data.boolean("has_next") ?: invalidSearch()
        // Checking that total fits in an Int makes the later toInt lossless; for example,
        // 3000000000 is rejected here.
        if (page !in 1..20 || size != 20 || total !in 0L..Int.MAX_VALUE) invalidSearch()
        val items = data["items"]?.arrayOrNull() ?: invalidSearch()
        // Fewer than 20 items is allowed, for example on a last page, but more than the page size
        // is not.
        if (items.size() > 20) invalidSearch()
        return GlobalSearchPage(
            source = GlobalSearchSource.BILIBILI,
            page = page,
            pageSize = 20,
            total = total.toInt(),
            hasNext = hasNext,
            items = items.map { element -> parseSearchItem(element.objectOrNull() ?: invalidSearch()) }
        )
    }

    fun parseDetail(element: JsonElement): BilibiliVideoDetail {
        val response = element.objectOrNull() ?: invalidDetail()
        if (response.boolean("success") != true) {
            throw IllegalStateException(
                response.string("message").orEmpty().ifBlank { INVALID_DETAIL }
            )
        }
        val data = response["data"]?.objectOrNull() ?: invalidDetail()
        if (data.keySet() != detailKeys) invalidDetail()
        // Missing or non-string fields become empty strings here, then fail the checks below.
        val bvid = data.string("bvid").orEmpty()
        val title = data.string("title").orEmpty().trim()
        val author = data.string("author").orEmpty().trim()
        val publishedAt = data.string("published_at").orEmpty()
        val duration = data.int("duration") ?: invalidDetail()
        val views = data.long("view_count") ?: invalidDetail()
        val rawCover = data.string("cover_url").orEmpty()
        if (!BilibiliUrlPolicy.validBvid(bvid) || title.isBlank() || author.isBlank() ||
            publishedAt.isBlank() || duration < 0 || views < 0 || !safeCover(rawCover)
        ) invalidDetail()
        val rawPages = data["pages"]?.arrayOrNull() ?: invalidDetail()
        // A video must have between 1 and 500 parts.
        if (rawPages.size() !in 1..500) invalidDetail()
        val pages = rawPages.mapIndexed { index, element ->
            val part = element.objectOrNull() ?: invalidDetail()
            if (part.keySet() != partKeys) invalidDetail()
            val page = part.int("page") ?: invalidDetail()
            val cid = part.long("cid") ?: invalidDetail()
            val pageTitle = part.string("title").orEmpty().trim()
            val pageDuration = part.int("duration") ?: invalidDetail()
            // Pages must be numbered 1, 2, 3 in array order; for example, pages [1, 3] fail at
            // index 1 because 3 != 2.
            if (page != index + 1 || cid < 1 || pageTitle.isBlank() || pageDuration < 0) invalidDetail()
            BilibiliVideoPart(
                page = page,
                cid = cid,
                title = pageTitle,
                duration = pageDuration
            )
        }
        return BilibiliVideoDetail(
            bvid = bvid,
            title = title,
            author = author,
            duration = duration,
            publishedAt = publishedAt,
            viewCount = views,
            description = data.string("description").orEmpty(),
            coverUrl = rawCover,
            pages = pages
        )
    }

    /**
     * A search item must have exactly the expected keys and fixed type, source and route values.
     * It must also repeat its id as the only route parameter.
     */
    private fun parseSearchItem(item: JsonObject): GlobalSearchItem {
        if (item.keySet() != searchItemKeys) invalidSearch()
        val bvid = item.string("id").orEmpty()
        val title = item.string("title").orEmpty().trim()
        val routeName = item.string("route_name").orEmpty()
        val params = item["route_params"]?.objectOrNull() ?: invalidSearch()
        if (!BilibiliUrlPolicy.validBvid(bvid) || title.isBlank() || title.length > 200 ||
            item.string("item_type") != "bilibili_video" ||
            item.string("source") != "bilibili" ||
            routeName != "bilibili-video-detail" ||
            item.string("url").orEmpty().isNotEmpty() ||
            params.keySet() != setOf("bvid") || params.string("bvid") != bvid
        ) invalidSearch()
        return GlobalSearchItem(
            source = GlobalSearchSource.BILIBILI,
            id = bvid,
            title = title,
            snippet = "",
            routeName = routeName,
            routeParams = gson.toJson(params)
        )
    }

    // Only HTTPS covers from the known image hosts, without user info, are accepted.
    private fun safeCover(raw: String): Boolean = runCatching {
        // A URISyntaxException from bad input is caught by runCatching and yields false.
        val uri = URI(raw.trim())
        // Relative or opaque URIs have no host, and null is never in coverHosts.
        val host = uri.host?.lowercase(Locale.ROOT)
        uri.scheme?.equals("https", ignoreCase = true) == true &&
            host in coverHosts &&
            uri.rawUserInfo == null
    }.getOrDefault(false)

    /**
     * These return null instead of throwing when the element has the wrong JSON type, so callers
     * can chain ?: with the invalid helpers.
     */
    private fun JsonElement.objectOrNull(): JsonObject? = takeIf { it.isJsonObject }?.asJsonObject
    private fun JsonElement.arrayOrNull(): JsonArray? = takeIf { it.isJsonArray }?.asJsonArray
    /**
     * JSON null and nested objects fail isJsonPrimitive, and a failed conversion such as "abc" as
     * an Int is caught, so each helper yields null.
     */
    private fun JsonObject.string(name: String): String? =
        get(name)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asString }.getOrNull() }
    private fun JsonObject.boolean(name: String): Boolean? =
        get(name)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asBoolean }.getOrNull() }
    private fun JsonObject.int(name: String): Int? =
        get(name)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asInt }.getOrNull() }
    private fun JsonObject.long(name: String): Long? =
        get(name)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asLong }.getOrNull() }
    /**
     * These return Nothing, so they can end an elvis chain or an if without a cast.
     */
    private fun invalidSearch(): Nothing = throw IllegalStateException(INVALID_SEARCH)
    private fun invalidDetail(): Nothing = throw IllegalStateException(INVALID_DETAIL)
}
