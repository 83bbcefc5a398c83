/*
 * Turns JSON responses from the global search backend into GlobalSearchPage results. parse picks a
 * path by source: the aggregate, image and web search-engine sources go through strict validators,
 * Bilibili is passed to BilibiliResponseParser, and any other source goes through a lenient reader
 * that unwraps the payload and tries several alias keys. The strict validators throw
 * IllegalStateException with a per-source message on any mismatch. WeChat results carry no URL;
 * the article address is fetched later and checked by parseWechatArticleUrl against the item id.
 * All readers share the private JsonObject helpers, which treat JSON null, non-primitives and
 * blank strings as absent.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.GlobalSearchItem
import cn.syvinia.app.model.GlobalSearchPage
import cn.syvinia.app.model.GlobalSearchUsage

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.net.URI

object GlobalSearchResponseParser {
    /**
     * Used by parseAggregate and unwrap. When success is not true, each strict reader prefers the
     * server's own non-blank message field. These constants are the fallback text for that case
     * and for every structural failure.
     */
    private const val INVALID_MESSAGE = "综合检索接口返回异常，请稍后重试。"

    private const val INVALID_BAIDU_MESSAGE = "百度搜索接口返回异常，请稍后重试。"
    private const val INVALID_SO_MESSAGE = "360搜索接口返回异常，请稍后重试。"
    private const val INVALID_BING_MESSAGE = "Bing搜索接口返回异常，请稍后重试。"
    private const val INVALID_WECHAT_MESSAGE = "微信文章搜索接口返回异常，请稍后重试。"
    private const val INVALID_WECHAT_URL_MESSAGE = "微信文章地址验证失败，请稍后重试。"
    private const val INVALID_BING_IMAGE_MESSAGE = "图片搜索接口返回异常，请稍后重试。"

    /**
     * Shared Gson instance, used only to re-serialise route_params values into the JSON strings
     * stored on GlobalSearchItem.
     */
    private val gson = Gson()

    /**
     * page and size are read only on the lenient fallback path, as defaults when the response
     * lacks its own paging fields; every failure surfaces as IllegalStateException.
     */
    fun parse(
        source: GlobalSearchSource,
        page: Int,
        size: Int,
        element: JsonElement
    ): GlobalSearchPage {
        if (source == GlobalSearchSource.ANYSEARCH) return parseAggregate(element)
        // Expected page sizes differ per engine: the SO source must report pages of 20, the other
        // search engines pages of 10, and any other size is rejected.
        if (source == GlobalSearchSource.BAIDU) {
            return parseSearchEngine(
                source = source,
                expectedSize = 10,
                invalidMessage = INVALID_BAIDU_MESSAGE,
                element = element
            )
        }
        if (source == GlobalSearchSource.SO) {
            return parseSearchEngine(
                source = source,
                expectedSize = 20,
                invalidMessage = INVALID_SO_MESSAGE,
                element = element
            )
        }
        if (source == GlobalSearchSource.BING) {
            return parseSearchEngine(
                source = source,
                expectedSize = 10,
                invalidMessage = INVALID_BING_MESSAGE,
                element = element
            )
        }
        if (source == GlobalSearchSource.WECHAT) {
            return parseSearchEngine(
                source = source,
                expectedSize = 10,
                invalidMessage = INVALID_WECHAT_MESSAGE,
                element = element
            )
        }
        if (source == GlobalSearchSource.BILIBILI) return BilibiliResponseParser.parseSearch(element)
        if (source == GlobalSearchSource.BING_IMAGES) return parseBingImages(element)
        // Lenient fallback: unwrap takes the first non-null of data, result, items, list or rows.
        // That value may itself be the array, or an object holding it under one of several keys.
        val unwrapped = unwrap(element)
        val rootObject = unwrapped.asObjectOrNull()
        val itemsElement = when {
            unwrapped.isJsonArray -> unwrapped
            rootObject != null -> rootObject.firstExisting("items", "list", "rows", "results", "data")
            else -> null
        }?.takeIf { it.isJsonArray }
        // Entries that are not objects, or have neither id nor title, are dropped by mapNotNull
        // rather than failing the whole page.
        val items = itemsElement?.asJsonArray?.mapNotNull { parseItem(source, it) }.orEmpty()
        val currentPage = rootObject?.intValue("page", "current", "current_page") ?: page
        val currentSize = rootObject?.intValue("size", "page_size", "pageSize") ?: size
        val total = rootObject?.intValue("total", "Total", "count") ?: 0
        // An explicit has_next flag wins. With a known total, page 2, size 10, total 25 gives 20 <
        // 25, so true. With no total, a full page (item count reaching the size) is taken to mean
        // more may follow.
        val hasNext = rootObject?.boolValue("has_next", "hasNext") ?: if (total > 0) {
            currentPage * currentSize < total
        } else {
            items.size >= currentSize
        }
        return GlobalSearchPage(
            source = source,
            page = currentPage,
            pageSize = currentSize,
            total = total,
            hasNext = hasNext,
            items = items
        )
    }

    /**
     * Requires success true, data.source equal to ANYSEARCH's code, at most 10 items, each with an
     * object route_params, route_name aggregate-search-detail and a non-blank title, plus a usage
     * object. The result is always page 1 of size 10 with no next page.
     */
    private fun parseAggregate(element: JsonElement): GlobalSearchPage {
        val root = element.asObjectOrNull() ?: throw IllegalStateException(INVALID_MESSAGE)
        if (root.boolValue("success") != true) {
            // A failing response's own message is shown when present; a blank or missing one falls
            // back to the generic text.
            throw IllegalStateException(root.string("message").orEmpty().ifBlank { INVALID_MESSAGE })
        }
        val data = root.get("data")?.asObjectOrNull()
            ?.takeIf { it.string("source") == GlobalSearchSource.ANYSEARCH.code }
            ?: throw IllegalStateException(INVALID_MESSAGE)
        val itemsElement = data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray
            ?: throw IllegalStateException(INVALID_MESSAGE)
        if (itemsElement.size() > 10) throw IllegalStateException(INVALID_MESSAGE)
        val items = itemsElement.map { rawElement ->
            val raw = rawElement.asObjectOrNull() ?: throw IllegalStateException(INVALID_MESSAGE)
            val routeParams = raw.get("route_params")?.takeIf { it.isJsonObject }
                ?.asObjectOrNull()
                ?.let(gson::toJson)
                ?: throw IllegalStateException(INVALID_MESSAGE)
            if (raw.string("route_name") != "aggregate-search-detail") throw IllegalStateException(INVALID_MESSAGE)
            GlobalSearchItem(
                GlobalSearchSource.ANYSEARCH,
                raw.string("id").orEmpty(),
                raw.string("title").orEmpty().ifBlank { throw IllegalStateException(INVALID_MESSAGE) },
                raw.string("url").orEmpty(),
                "aggregate-search-detail",
                routeParams,
                raw.string("source").orEmpty(),
                raw.string("content").orEmpty()
            )
        }
        // usage must exist as an object, but each counter inside defaults to 0 when missing or
        // non-numeric.
        val usageObject = data.get("usage")?.asObjectOrNull() ?: throw IllegalStateException(INVALID_MESSAGE)
        val usage = GlobalSearchUsage(
            limit = usageObject.intValue("limit") ?: 0,
            used = usageObject.intValue("used") ?: 0,
            remaining = usageObject.intValue("remaining") ?: 0,
            globalLimit = usageObject.intValue("global_limit") ?: 0,
            globalRemaining = usageObject.intValue("global_remaining") ?: 0
        )
        return GlobalSearchPage(
            source = GlobalSearchSource.ANYSEARCH,
            page = 1,
            pageSize = 10,
            total = items.size,
            hasNext = false,
            items = items,
            usage = usage
        )
    }

    /**
     * Page must be within 1..20, size and page_size must both be exactly 20, and there may be at
     * most 20 items; every item must pass all checks or the whole response is rejected.
     */
    private fun parseBingImages(element: JsonElement): GlobalSearchPage {
        val root = element.asObjectOrNull() ?: invalidBingImage()
        if (root.boolValue("success") != true) {
            throw IllegalStateException(root.string("message").orEmpty().ifBlank { INVALID_BING_IMAGE_MESSAGE })
        }
        val data = root.get("data")?.asObjectOrNull()
            ?.takeIf { it.string("source") == GlobalSearchSource.BING_IMAGES.code }
            ?: invalidBingImage()
        val page = data.intValue("page") ?: invalidBingImage()
        val size = data.intValue("size") ?: invalidBingImage()
        val pageSize = data.intValue("page_size") ?: invalidBingImage()
        if (page !in 1..20 || size != 20 || pageSize != 20) invalidBingImage()
        val itemsElement = data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray
            ?: invalidBingImage()
        if (itemsElement.size() > 20) invalidBingImage()
        // Format is lowercased before this check, so JPG is accepted and stored as jpg.
        val allowedFormats = setOf("jpg", "jpeg", "png", "webp", "gif")
        val items = itemsElement.map { rawElement ->
            val raw = rawElement.asObjectOrNull() ?: invalidBingImage()
            val routeParams = raw.get("route_params")?.takeIf { it.isJsonObject }
                ?.asObjectOrNull()
                ?: invalidBingImage()
            // download_id must be non-blank and equal to route_params.id, so the detail route and
            // the download id always agree.
            val downloadId = raw.string("download_id").orEmpty().ifBlank { invalidBingImage() }
            val format = raw.string("format").orEmpty().lowercase()
            // Missing dimensions become 0 and pass; only negative values are rejected.
            val width = raw.intValue("width") ?: 0
            val height = raw.intValue("height") ?: 0
            if (
                raw.string("item_type") != "bing_image" ||
                raw.string("source") != GlobalSearchSource.BING_IMAGES.code ||
                raw.string("route_name") != "bing-image-detail" ||
                routeParams.string("id") != downloadId ||
                format !in allowedFormats ||
                width < 0 ||
                height < 0
            ) invalidBingImage()
            GlobalSearchItem(
                source = GlobalSearchSource.BING_IMAGES,
                id = raw.string("id").orEmpty().ifBlank { invalidBingImage() },
                title = raw.string("title").orEmpty().ifBlank { invalidBingImage() },
                url = raw.string("url").orEmpty(),
                routeName = "bing-image-detail",
                routeParams = gson.toJson(routeParams),
                sourceName = raw.string("source_name").orEmpty(),
                snippet = raw.string("snippet").orEmpty(),
                previewUrl = raw.string("preview_url").orEmpty(),
                thumbnailUrl = raw.string("thumbnail_url").orEmpty(),
                downloadId = downloadId,
                originalAvailable = raw.boolValue("original_available") ?: false,
                width = width,
                height = height,
                format = format
            )
        }
        // total falls back to the number of parsed items, and has_next to false, when absent.
        return GlobalSearchPage(
            GlobalSearchSource.BING_IMAGES,
            page,
            size,
            pageSize,
            total = data.intValue("total") ?: items.size,
            hasNext = data.boolValue("has_next") ?: false,
            items = items
        )
    }

    /**
     * Shared strict reader for the web search engines. expectedSize both fixes the required size
     * field and caps the item count, and page must lie in 1..20.
     */
    private fun parseSearchEngine(
        source: GlobalSearchSource,
        expectedSize: Int,
        invalidMessage: String,
        element: JsonElement
    ): GlobalSearchPage {
        val root = element.asObjectOrNull() ?: invalidSearchEngine(invalidMessage)
        if (root.boolValue("success") != true) {
            throw IllegalStateException(root.string("message").orEmpty().ifBlank { invalidMessage })
        }
        val data = root.get("data")?.asObjectOrNull()
            ?.takeIf { it.string("source") == source.code }
            ?: invalidSearchEngine(invalidMessage)
        val page = data.intValue("page") ?: invalidSearchEngine(invalidMessage)
        val size = data.intValue("size") ?: invalidSearchEngine(invalidMessage)
        if (page !in 1..20 || size != expectedSize) invalidSearchEngine(invalidMessage)
        val itemsElement = data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray
            ?: invalidSearchEngine(invalidMessage)
        if (itemsElement.size() > expectedSize) invalidSearchEngine(invalidMessage)
        // WeChat payloads must not carry redirect links or token parameters
        if (source == GlobalSearchSource.WECHAT && Regex(
                pattern = """/link\?|(?:^|[?&])token=""",
                option = RegexOption.IGNORE_CASE
            ).containsMatchIn(data.toString())) invalidSearchEngine(invalidMessage)
        val items = itemsElement.map { rawElement ->
            val raw = rawElement.asObjectOrNull() ?: invalidSearchEngine(invalidMessage)
            val routeParams = raw.get("route_params")?.takeIf { it.isJsonObject }
                ?.asObjectOrNull()
                ?: invalidSearchEngine(invalidMessage)
            val itemId = raw.string("id").orEmpty().ifBlank { invalidSearchEngine(invalidMessage) }
            val url = raw.string("url").orEmpty()
            // WeChat items must arrive with an empty URL and a wechat resolver route whose item_id
            // repeats the item id; the article address comes later through parseWechatArticleUrl.
            // Other engines need an absolute http or https URL with a host.
            val urlValid = if (source == GlobalSearchSource.WECHAT) {
                raw.string("source") == "wechat" &&
                    url.isEmpty() &&
                    routeParams.string("resolver") == "wechat" &&
                    routeParams.string("item_id") == itemId
            } else {
                safeWebUrl(url)
            }
            // One item failing the route or URL check rejects the whole page, not just that item.
            if (raw.string("route_name") != "search-engine-web" || !urlValid) invalidSearchEngine(invalidMessage)
            GlobalSearchItem(
                source = source,
                id = itemId,
                title = raw.string("title").orEmpty().ifBlank { invalidSearchEngine(invalidMessage) },
                url = url,
                routeName = "search-engine-web",
                routeParams = gson.toJson(routeParams),
                sourceName = raw.string("source_name").orEmpty(),
                date = raw.string("date").orEmpty(),
                snippet = raw.string("snippet").orEmpty()
            )
        }
        return GlobalSearchPage(
            source = source,
            page = page,
            pageSize = size,
            total = data.intValue("total") ?: items.size,
            hasNext = data.boolValue("has_next") ?: false,
            items = items
        )
    }

    /**
     * The lookup response must succeed, echo the same item_id that was requested and carry a URL
     * passing isSafeWechatArticleUrl. Otherwise it throws the URL-specific message.
     */
    fun parseWechatArticleUrl(itemId: String, element: JsonElement): String {
        val root = element.asObjectOrNull() ?: throw IllegalStateException(INVALID_WECHAT_URL_MESSAGE)
        if (root.boolValue("success") != true) {
            throw IllegalStateException(root.string("message").orEmpty().ifBlank { INVALID_WECHAT_URL_MESSAGE })
        }
        val data = root.get("data")?.asObjectOrNull() ?: throw IllegalStateException(INVALID_WECHAT_URL_MESSAGE)
        val url = data.string("url").orEmpty()
        if (data.string("item_id") != itemId || !isSafeWechatArticleUrl(url)) {
            throw IllegalStateException(INVALID_WECHAT_URL_MESSAGE)
        }
        return url
    }

    /**
     * Accepts only https URLs whose host is exactly mp.weixin.qq.com, ignoring case, with no
     * user-info part, so a subdomain or plain http fails. A null scheme or host compares unequal,
     * and a string URI cannot parse throws inside runCatching, yielding false.
     */
    fun isSafeWechatArticleUrl(value: String): Boolean {
        return runCatching {
            val uri = URI(value.trim())
            uri.scheme.equals("https", ignoreCase = true) &&
                uri.host.equals("mp.weixin.qq.com", ignoreCase = true) &&
                uri.rawUserInfo == null
        }.getOrDefault(false)
    }

    private fun safeWebUrl(value: String): Boolean {
        return runCatching {
            val uri = URI(value.trim())
            uri.scheme?.lowercase() in setOf("http", "https") && !uri.host.isNullOrBlank()
        }.getOrDefault(false)
    }

    /**
     * Returns Nothing, so calls fit after ?: and inside ifBlank while the compiler still treats
     * the surrounding value as non-null.
     */
    private fun invalidSearchEngine(message: String): Nothing = throw IllegalStateException(message)

    private fun invalidBingImage(): Nothing = throw IllegalStateException(INVALID_BING_IMAGE_MESSAGE)

    /**
     * Unlike the strict readers, a missing success field is accepted. Only an explicit false, a
     * non-object root or no payload under any listed key throws.
     */
    private fun unwrap(element: JsonElement): JsonElement {
        val root = element.asObjectOrNull() ?: throw IllegalStateException(INVALID_MESSAGE)
        if (root.boolValue("success") == false) throw IllegalStateException(INVALID_MESSAGE)
        return root.firstExisting("data", "result", "items", "list", "rows")
            ?: throw IllegalStateException(INVALID_MESSAGE)
    }

    /**
     * Builds a lenient item from alias keys. For example, an object with name A and tid 5 yields
     * id 5 and title A; an item with a blank title but a usable id gets a placeholder title.
     */
    private fun parseItem(source: GlobalSearchSource, element: JsonElement): GlobalSearchItem? {
        val raw = element.asObjectOrNull() ?: return null
        val id = raw.string("id", "item_id", "itemId", "tid", "pid", "channel_key", "channelKey", "station_key", "stationKey").orEmpty()
        val title = raw.string("title", "name", "subject").orEmpty().trim()
        if (id.isBlank() && title.isBlank()) return null
        // A string route_params is kept verbatim, an object or array is serialised to JSON text,
        // and an absent one becomes empty.
        val routeParams = raw.firstExisting("route_params", "routeParams")?.let { element ->
            if (element.isJsonPrimitive) element.asString else gson.toJson(element)
        }.orEmpty()
        return GlobalSearchItem(
            source = source,
            id = id,
            title = title.ifBlank { "未命名内容" },
            url = raw.string("url", "link", "href").orEmpty(),
            routeName = raw.string("route_name", "routeName").orEmpty(),
            routeParams = routeParams
        )
    }

    private fun JsonElement?.asObjectOrNull(): JsonObject? {
        return this?.takeIf { it.isJsonObject }?.asJsonObject
    }

    /**
     * Returns the value of the first key, in argument order, that exists and is not JSON null.
     */
    private fun JsonObject.firstExisting(vararg names: String): JsonElement? {
        return names.firstNotNullOfOrNull { name -> get(name)?.takeIf { !it.isJsonNull } }
    }

    /**
     * Only primitives count, and blank strings are skipped so the next key is tried: with an empty
     * id and item_id 7, the result is 7. Numbers and booleans come back in their text form.
     */
    private fun JsonObject.string(vararg names: String): String? {
        return names.firstNotNullOfOrNull { name ->
            get(name)?.takeIf { it.isJsonPrimitive }
                ?.let { runCatching { it.asString }.getOrNull() }
                ?.takeIf { it.isNotBlank() }
        }
    }

    /**
     * Gson also parses numeric strings, so 12 given as text reads as 12. An unparsable value
     * throws, is caught, and the next key is tried.
     */
    private fun JsonObject.intValue(vararg names: String): Int? {
        return names.firstNotNullOfOrNull { name ->
            get(name)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asInt }.getOrNull() }
        }
    }

    /**
     * Gson reads a non-boolean primitive by parsing its text. So the string true, in any case,
     * counts as true, and other strings or numbers read as false rather than null.
     */
    private fun JsonObject.boolValue(vararg names: String): Boolean? {
        return names.firstNotNullOfOrNull { name ->
            get(name)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asBoolean }.getOrNull() }
        }
    }
}
