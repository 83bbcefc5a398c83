/*
 * Maps favorites between the local FavoriteItem model and the cloud wire format in both
 * directions. toPayload picks a branch by kind and source and builds a FavoriteCloudPayload with
 * an item key, a route name and JSON route params. fromCloudItem goes the other way: it reads
 * snake_case or camelCase fields, splits the colon-separated item key as a fallback, and returns
 * from the first branch whose route name, type or source matches. listFromCloud unwraps the
 * response, maps each record through fromCloudItem, drops incomplete ones and merges duplicates by
 * kind, source and id. In both directions the if-chains are ordered, because the first match wins.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.TvChannel
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The only shared state is the gson instance and dateFormat; every function maps its input to
 * output, except toPayload for a prompt with a blank id, which reads the clock.
 */
object FavoriteCloudMapper {
    /**
     * Used both to encode route-param maps in toPayload and to parse incoming route_params text in
     * parseParams.
     */
    private val gson = Gson()
    /**
     * parseDateMillis uses this pattern for created_at; any text that does not match it becomes 0.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    /**
     * Lookups go both ways. toPayload reads a route name by source and tests membership by key,
     * while fromCloudItem searches the values to recover a source, where the first entry with a
     * matching route name wins.
     */
    private val accessibilityArticleRoutes = mapOf(
        "syvinia" to "article-detail",
        "zgmx" to "zgmx-detail",
        "nvdacn" to "nvdacn-detail",
        "sina-news" to "sina-news-detail",
        "zol-news" to "zol-news-detail",
        "pengpai-news" to "pengpai-news-detail",
        "ithome" to "ithome-detail",
        "syvinia-tutorial" to "tutorialDetail",
    )

    /**
     * 从科普中国命名模块创建收藏数据。
     *
     * @param detailKey 内容详情唯一键。
     * @param title 标题。
     * @param category 分类。
     * @param contentType 内容类型。
     * @return 标准化收藏数据。
     */
    fun fromChinaScience(
        detailKey: String,
        title: String,
        category: String,
        contentType: String,
    ): FavoriteItem = FavoriteItem(
        kind = "article",
        source = "china-science",
        id = detailKey.trim(),
        title = title.trim(),
        subtitle = category.trim(),
        url = "",
        routeParams = gson.toJson(linkedMapOf(
            "detail_key" to detailKey.trim(),
            "category" to category.trim(),
            "content_type" to contentType.trim(),
        )),
    )

    /**
     * 将本地收藏转换为云端接口载荷。
     *
     * @param item 本地收藏项。
     * @return 跨端统一结构化收藏载荷。
     */
    fun toPayload(item: FavoriteItem): FavoriteCloudPayload {
        // A stored non-blank cloud key is reused in preference to a rebuilt one, in every branch
        // except course audio; a list holding only blank strings falls back to the computed key.
        val itemKey = item.cloudItemKeys.firstOrNull { it.isNotBlank() }
        // China-science favorites never carry a URL, and routeParams passes through as stored, so
        // data from fromChinaScience keeps detail_key, category and content_type.
        if (item.kind == "article" && item.source == "china-science") {
            return FavoriteCloudPayload(
                itemKey = itemKey ?: "article:china-science:${item.id}",
                title = item.title.ifBlank { "未命名科普内容" },
                url = "",
                routeName = "china-science-detail",
                routeParams = item.routeParams.orEmpty(),
                itemType = "article",
                itemId = item.id,
                source = "china-science",
                tags = FavoriteTagPolicy.toWire(item.tags),
            )
        }
        if (item.kind == "prompt") {
            // A blank id is replaced with a clock-based id such as "user-123", so two calls on the
            // same blank-id item can yield different keys.
            val id = item.id.ifBlank { "user-${System.currentTimeMillis()}" }
            return FavoriteCloudPayload(
                itemKey = itemKey ?: "prompt:user:$id",
                title = item.title.ifBlank { "我的提示词" },
                url = item.url.ifBlank { "#/promptUserDetail?id=$id" },
                routeName = "promptUserDetail",
                routeParams = item.routeParams.orEmpty().ifBlank {
                    // Built only when the stored routeParams is null or blank; "prompt" takes
                    // item.url as stored, not the defaulted hash route used for the url field.
                    gson.toJson(
                        linkedMapOf(
                            "id" to id,
                            "title" to item.title.ifBlank { "我的提示词" },
                            "categoryName" to item.subtitle.ifBlank { "我的提示词" },
                            "prompt" to item.url,
                        )
                    )
                },
                itemType = "prompt",
                itemId = id,
                source = item.source.ifBlank { "syvinia-prompt" },
                tags = FavoriteTagPolicy.toWire(item.tags),
            )
        }
        // Hot-rank items default their source to "syvinia-tophub" in both the key and the source
        // field, so the two agree.
        if (item.kind == "hot-rank") {
            return FavoriteCloudPayload(
                itemKey = itemKey ?: itemKey("hot-rank", item.source.ifBlank { "syvinia-tophub" }, item.id),
                title = item.title.ifBlank { "未命名热点" },
                url = item.url,
                routeName = "tophub-detail",
                routeParams = item.routeParams.orEmpty().ifBlank {
                    // The fallback holds id, title, url and subtitle, which are the fields the
                    // hot-rank branch of fromCloudItem reads back.
                    gson.toJson(mapOf("id" to item.id, "title" to item.title, "url" to item.url, "subtitle" to item.subtitle))
                },
                itemType = "hot-rank",
                itemId = item.id,
                source = item.source.ifBlank { "syvinia-tophub" },
                tags = FavoriteTagPolicy.toWire(item.tags),
            )
        }
        if (item.kind == "stock") {
            // The code is the id, or else the first six digits in the title: a title of "ABC
            // 000001x9" gives the digits "0000019", which take(6) cuts to "000001". A title with
            // no digits gives "", and the title then falls back to "自选股票".
            val code = item.id.ifBlank { item.title.filter { it.isDigit() }.take(6) }
            // Route params are always rebuilt, so stored ones are ignored. "page" is a number in
            // the JSON, while fromCloudItem reads "q" with string(), which accepts any primitive.
            return FavoriteCloudPayload(
                itemKey = itemKey ?: "stock:eastmoney:$code",
                title = item.title.ifBlank { code.ifBlank { "自选股票" } },
                url = item.url.ifBlank { "#/stockResult?q=$code&mode=quote&page=1" },
                routeName = "stockResult",
                routeParams = gson.toJson(linkedMapOf(
                    "q" to code,
                    "mode" to "quote",
                    "page" to 1,
                    "subtitle" to "股票自选",
                )),
                itemType = "stock",
                itemId = code,
                source = item.source.ifBlank { "eastmoney-stock" },
                tags = FavoriteTagPolicy.toWire(item.tags),
            )
        }
        // This branch must stay above the generic accessibility-article branch. "syvinia-tutorial"
        // is also a key of accessibilityArticleRoutes, and only this branch keeps the stored
        // routeParams.
        if (item.kind == "article" && item.source == "syvinia-tutorial") {
            // The key prefix here is "tutorial:", not "article:". fromCloudItem recognises these
            // records by source or route name rather than by key.
            return FavoriteCloudPayload(
                itemKey = itemKey ?: "tutorial:syvinia-tutorial:${item.id}",
                title = item.title.ifBlank { "未命名教程" },
                url = item.url,
                routeName = "tutorialDetail",
                routeParams = item.routeParams.orEmpty().ifBlank {
                    gson.toJson(linkedMapOf("id" to item.id))
                },
                itemType = "article",
                itemId = item.id,
                source = "syvinia-tutorial",
                tags = FavoriteTagPolicy.toWire(item.tags),
            )
        }
        // Params are always rebuilt from the id. Only zgmx also sends its subtitle; for the other
        // sources the reader restores a fixed label through accessibilityArticleSubtitle.
        if (item.kind == "article" && item.source in accessibilityArticleRoutes) {
            return FavoriteCloudPayload(
                itemKey = itemKey ?: "article:${item.source}:${item.id}",
                title = item.title.ifBlank { "未命名文章" },
                url = item.url,
                routeName = accessibilityArticleRoutes.getValue(item.source),
                routeParams = gson.toJson(
                    LinkedHashMap<String, String>().apply {
                        put("id", item.id)
                        if (item.source == "zgmx") put("subtitle", item.subtitle)
                    },
                ),
                itemType = "article",
                itemId = item.id,
                source = item.source,
                tags = FavoriteTagPolicy.toWire(item.tags),
            )
        }
        // The source is defaulted before the key is built, so the key and the source field hold
        // the same value.
        if (item.kind == "tv-channel") {
            val source = item.source.ifBlank { "syvinia-tv" }
            return FavoriteCloudPayload(
                itemKey = itemKey ?: itemKey("tv-channel", source, item.id),
                title = item.title.ifBlank { "未命名频道" },
                url = item.url,
                routeName = "tv-channel",
                routeParams = item.routeParams.orEmpty().ifBlank {
                    // The fromCloudItem tv branch decodes this same string and reads back
                    // channelKey, name, region and streamUrl.
                    TvRouteParamsCodec.encode(
                        TvChannel(
                            channelKey = item.id,
                            name = item.title,
                            region = item.subtitle,
                            streamUrl = item.url,
                        )
                    )
                },
                itemType = "tv-channel",
                itemId = item.id,
                source = source,
                tags = FavoriteTagPolicy.toWire(item.tags),
            )
        }
        // Params are always rebuilt with stationKey, region, name and streamUrl, which are the
        // names the radio branch of fromCloudItem reads.
        if (item.kind == "radio-station") {
            val source = item.source.ifBlank { "syvinia-radio" }
            return FavoriteCloudPayload(
                itemKey = itemKey ?: itemKey(item.kind, source, item.id),
                title = item.title.ifBlank { "未命名电台" },
                url = item.url,
                routeName = "radioStation",
                routeParams = gson.toJson(linkedMapOf(
                    "stationKey" to item.id,
                    "region" to item.subtitle,
                    "name" to item.title,
                    "streamUrl" to item.url,
                )),
                itemType = item.kind,
                itemId = item.id,
                source = source,
                tags = FavoriteTagPolicy.toWire(item.tags),
            )
        }
        // Only the snapshot id goes into the params; the reader sets the subtitle to a fixed text.
        if (item.kind == "wen-answer") {
            val source = item.source.ifBlank { "syvinia-wen" }
            return FavoriteCloudPayload(
                itemKey = itemKey ?: itemKey(item.kind, source, item.id),
                title = item.title.ifBlank { "快速问爱回答" },
                url = item.url,
                routeName = "wenAnswer",
                routeParams = gson.toJson(mapOf("snapshotId" to item.id)),
                itemType = "wen-answer",
                itemId = item.id,
                source = source,
                tags = FavoriteTagPolicy.toWire(item.tags),
            )
        }
        // The key segment is the literal "tatans-forum" whatever the source field holds; the id is
        // the thread tid.
        if (item.kind == "tatans-thread") {
            val source = item.source.ifBlank { "tatans-forum" }
            return FavoriteCloudPayload(
                itemKey = itemKey ?: "thread:tatans-forum:${item.id}",
                title = item.title.ifBlank { "未命名帖子" },
                url = item.url,
                routeName = "tatans-thread",
                routeParams = gson.toJson(mapOf("tid" to item.id, "forumName" to item.subtitle)),
                itemType = "tatans-thread",
                itemId = item.id,
                source = source,
                tags = FavoriteTagPolicy.toWire(item.tags),
            )
        }
        // Same shape as the tatans thread, with the "dmq-forum" key segment and the dmq-thread
        // route name.
        if (item.kind == "dmq-thread") {
            val source = item.source.ifBlank { "dmq-forum" }
            return FavoriteCloudPayload(
                itemKey = itemKey ?: "thread:dmq-forum:${item.id}",
                title = item.title.ifBlank { "未命名帖子" },
                url = item.url,
                routeName = "dmq-thread",
                routeParams = gson.toJson(mapOf("tid" to item.id, "forumName" to item.subtitle)),
                itemType = "dmq-thread",
                itemId = item.id,
                source = source,
                tags = FavoriteTagPolicy.toWire(item.tags),
            )
        }
        // The key is always rebuilt from the trimmed tag, and stored cloud keys are ignored. With
        // cat "A" and tag "B" and a blank title, the title becomes "A：B".
        if (item.kind == "audio" && item.source == "syvinia-course") {
            val tag = item.id.trim()
            val cat = item.subtitle.trim()
            return FavoriteCloudPayload(
                itemKey = "audio:syvinia-course:$tag",
                title = item.title.ifBlank { "$cat：$tag" },
                url = item.url,
                routeName = "course-series",
                routeParams = gson.toJson(linkedMapOf("cat" to cat, "tag" to tag)),
                itemType = "audio",
                itemId = tag,
                source = "syvinia-course",
                tags = FavoriteTagPolicy.toWire(item.tags),
            )
        }
        // Any other kind packs kind, source, id and subtitle into routeParams, so the last branch
        // of fromCloudItem can read them back from there.
        val params = linkedMapOf(
            "kind" to item.kind,
            "source" to item.source,
            "id" to item.id,
            "subtitle" to item.subtitle,
        )
        // The key uses the raw source while the source field is defaulted. Kind "job", source ""
        // and id "7" give the key "job::7" with the source "android".
        return FavoriteCloudPayload(
            itemKey = itemKey ?: itemKey(item.kind, item.source, item.id),
            title = item.title.ifBlank { "未命名收藏" },
            url = item.url,
            routeName = "androidFavorite",
            routeParams = gson.toJson(params),
            itemType = item.kind,
            itemId = item.id,
            source = item.source.ifBlank { "android" },
            tags = FavoriteTagPolicy.toWire(item.tags),
        )
    }

    /**
     * 将后端收藏记录转换为安卓本地模型。
     *
     * @param element 云端单条收藏数据。
     * @return 标准化的本地收藏模型。
     */
    fun fromCloudItem(element: JsonElement): FavoriteItem {
        // Input that is not an object is treated as an empty object. It reaches the final branch
        // with blank fields and is later dropped by listFromCloud.
        val item = if (element.isJsonObject) element.asJsonObject else JsonObject()
        // string() tries the names in order, so the snake_case field wins over the camelCase one.
        val rawRouteParams = item.string("route_params", "routeParams").orEmpty()
        // route_params can be a JSON object or plain text. Only text starting with "{" after
        // trimming is parsed, and several branches use the plain-text form as a subtitle.
        val routeParamsJson = rawRouteParams.trim().startsWith("{")
        val routeParams = if (routeParamsJson) rawRouteParams.parseParams() else JsonObject()
        // A record without item_key falls back to its "id" field as the key.
        val itemKey = item.string("item_key", "id").orEmpty()
        val routeName = item.string("route_name", "routeName").orEmpty()
        // For example "article:zgmx:42" splits into ["article", "zgmx", "42"], while a key with no
        // colon yields a single part.
        val keyParts = itemKey.split(":")
        // Explicit fields always win; key parts are used only when the field is missing or blank.
        val itemType = item.string("item_type", "kind") ?: keyParts.getOrElse(0) { "" }
        val source = item.string("source") ?: keyParts.getOrElse(1) { "" }
        val tags = item.parseCloudTags()
        // Checked first and case-insensitively. parsedId rejoins everything after the second
        // colon, so "web:wechat:x:y" gives "x:y".
        if (itemType.equals("web", ignoreCase = true) || source.lowercase() in setOf("manual-url", "wechat", "web-nav")) {
            val parsedId = keyParts.drop(2).joinToString(":").ifBlank { itemKey }
            return FavoriteItem(
                kind = "web",
                source = source.ifBlank { "manual-url" },
                id = item.string("item_id").orEmpty().ifBlank { parsedId },
                title = item.string("title").orEmpty(),
                subtitle = "\u7f03\u6220\u73ef",
                url = item.string("url").orEmpty(),
                routeParams = rawRouteParams,
                tags = tags,
                createdAt = parseDateMillis(item.string("created_at", "createdAt").orEmpty()),
                cloudItemKeys = listOf(itemKey).filter { it.isNotBlank() },
            )
        }
        // Course audio matches on the route name, or on the type together with the explicit source
        // field, not the key-derived one. strictString accepts only JSON strings, so a numeric tag
        // yields an empty id.
        if (routeName == "course-series" || (itemType == "audio" && item.string("source") == "syvinia-course")) {
            return FavoriteItem(
                kind = "audio",
                source = "syvinia-course",
                id = routeParams.strictString("tag").orEmpty(),
                title = item.string("title").orEmpty(),
                subtitle = routeParams.strictString("cat").orEmpty(),
                url = item.string("url").orEmpty(),
                routeParams = rawRouteParams,
                tags = tags,
                createdAt = parseDateMillis(item.string("created_at", "createdAt").orEmpty()),
                cloudItemKeys = listOf(itemKey).filter { it.isNotBlank() },
            )
        }
        // Computed here but tested only after the china-science branch. A tutorial is chosen by
        // route name or source; otherwise the route name is looked up among the map values, so
        // "tutorialDetail" also resolves to "syvinia-tutorial".
        val accessibilityArticleSource = when {
            routeName == "tutorial-detail" || source == "syvinia-tutorial" -> "syvinia-tutorial"
            else -> accessibilityArticleRoutes.entries.firstOrNull { it.value == routeName }?.key
        }
        // This branch needs the type "article". The id comes from detail_key, then item_id, then
        // the last key part.
        if (itemType == "article" && (routeName == "china-science-detail" || item.string("source") == "china-science")) {
            return FavoriteItem(
                kind = "article",
                source = "china-science",
                id = routeParams.string("detail_key")
                    ?: item.string("item_id")
                    ?: keyParts.lastOrNull().orEmpty(),
                title = item.string("title").orEmpty(),
                subtitle = routeParams.string("category").orEmpty(),
                url = "",
                routeParams = rawRouteParams,
                tags = tags,
                createdAt = parseDateMillis(item.string("created_at", "createdAt").orEmpty()),
                cloudItemKeys = listOf(itemKey).filter { it.isNotBlank() },
            )
        }
        // Matches on the route name or source alone, without checking the type. The subtitle falls
        // back to the fixed label of that source.
        if (accessibilityArticleSource != null) {
            return FavoriteItem(
                kind = "article",
                source = accessibilityArticleSource,
                id = routeParams.string("id")
                    ?: item.string("item_id")
                    ?: keyParts.lastOrNull().orEmpty(),
                title = item.string("title").orEmpty(),
                subtitle = routeParams.string("subtitle")
                    ?: accessibilityArticleSubtitle(accessibilityArticleSource),
                url = item.string("url").orEmpty(),
                routeParams = rawRouteParams,
                tags = tags,
                createdAt = parseDateMillis(item.string("created_at", "createdAt").orEmpty()),
                cloudItemKeys = listOf(itemKey).filter { it.isNotBlank() },
            )
        }
        // The source is kept only if it is a known accessibility source; otherwise "syvinia" is
        // used.
        if (itemType == "article" && routeName == "article") {
            // The explicit source field is tried before the params source; either is kept only if
            // it is a key of accessibilityArticleRoutes.
            val articleSource = (item.string("source") ?: routeParams.string("source").orEmpty())
                .takeIf { it in accessibilityArticleRoutes }
                ?: "syvinia"
            return FavoriteItem(
                kind = "article",
                source = articleSource,
                id = routeParams.string("id")
                    ?: item.string("item_id")
                    ?: keyParts.lastOrNull().orEmpty(),
                title = item.string("title").orEmpty(),
                subtitle = routeParams.string("subtitle") ?: rawRouteParams.takeUnless { routeParamsJson }.orEmpty().ifBlank {
                    // The subtitle comes from the params subtitle, then the raw text when
                    // route_params was not JSON, then the source label.
                    accessibilityArticleSubtitle(articleSource)
                },
                url = item.string("url").orEmpty(),
                routeParams = rawRouteParams,
                tags = tags,
                createdAt = parseDateMillis(item.string("created_at", "createdAt").orEmpty()),
                cloudItemKeys = listOf(itemKey).filter { it.isNotBlank() },
            )
        }
        // The raw string goes to the codec, and explicit record fields override the decoded title
        // and URL.
        if (itemType == "tv-channel" || routeName == "tv-channel") {
            val tvRoute = TvRouteParamsCodec.decode(rawRouteParams)
            // The elvis binds before ifBlank, so an explicit source is used as is and only the
            // key-derived source defaults to "syvinia-tv".
            return FavoriteItem(
                kind = "tv-channel",
                source = item.string("source") ?: keyParts.getOrElse(1) { "" }.ifBlank { "syvinia-tv" },
                id = tvRoute.channelKey.ifBlank { item.string("item_id") ?: keyParts.getOrElse(2) { "" } },
                title = item.string("title") ?: tvRoute.name,
                subtitle = tvRoute.region,
                url = item.string("url") ?: tvRoute.streamUrl,
                routeParams = rawRouteParams,
                tags = tags,
                createdAt = parseDateMillis(item.string("created_at", "createdAt").orEmpty()),
                cloudItemKeys = listOf(itemKey).filter { it.isNotBlank() },
            )
        }
        // Unlike tv, the stream URL in the params wins over the record url. No routeParams are set
        // on the local item here.
        if (itemType == "radio-station" || routeName == "radioStation") {
            return FavoriteItem(
                kind = "radio-station",
                source = item.string("source") ?: keyParts.getOrElse(1) { "" }.ifBlank { "syvinia-radio" },
                id = routeParams.string("stationKey")
                    ?: item.string("item_id")
                    ?: keyParts.getOrElse(2) { "" },
                title = item.string("title") ?: routeParams.string("name").orEmpty(),
                subtitle = routeParams.string("region") ?: routeParams.string("subtitle")
                    ?: if (!routeParamsJson) rawRouteParams else "",
                url = routeParams.string("streamUrl") ?: item.string("url").orEmpty(),
                tags = tags,
                createdAt = parseDateMillis(item.string("created_at", "createdAt").orEmpty()),
                cloudItemKeys = listOf(itemKey).filter { it.isNotBlank() },
            )
        }
        // The subtitle is always "快速问爱"; the id prefers snapshotId from the params.
        if (itemType == "wen-answer" || routeName == "wenAnswer") {
            return FavoriteItem(
                kind = "wen-answer",
                source = item.string("source") ?: "syvinia-wen",
                id = routeParams.string("snapshotId") ?: item.string("item_id") ?: keyParts.getOrElse(2) { "" },
                title = item.string("title").orEmpty(),
                subtitle = "快速问爱",
                url = item.string("url").orEmpty(),
                tags = tags,
                createdAt = parseDateMillis(item.string("created_at", "createdAt").orEmpty()),
                cloudItemKeys = listOf(itemKey).filter { it.isNotBlank() },
            )
        }
        // The forum name is read from either forumName or forum_name; the id falls back to the
        // last key part.
        if (itemType == "tatans-thread" || routeName == "tatans-thread") {
            return FavoriteItem(
                kind = "tatans-thread",
                source = item.string("source") ?: "tatans-forum",
                id = routeParams.string("tid") ?: item.string("item_id") ?: keyParts.lastOrNull().orEmpty(),
                title = item.string("title").orEmpty(),
                subtitle = routeParams.string("forumName", "forum_name").orEmpty(),
                url = item.string("url").orEmpty(),
                routeParams = rawRouteParams,
                tags = tags,
                createdAt = parseDateMillis(item.string("created_at", "createdAt").orEmpty()),
                cloudItemKeys = listOf(itemKey).filter { it.isNotBlank() },
            )
        }
        // Same shape as the tatans branch, with the dmq defaults.
        if (itemType == "dmq-thread" || routeName == "dmq-thread") {
            return FavoriteItem(
                kind = "dmq-thread",
                source = item.string("source") ?: "dmq-forum",
                id = routeParams.string("tid") ?: item.string("item_id") ?: keyParts.lastOrNull().orEmpty(),
                title = item.string("title").orEmpty(),
                subtitle = routeParams.string("forumName", "forum_name").orEmpty(),
                url = item.string("url").orEmpty(),
                routeParams = rawRouteParams,
                tags = tags,
                createdAt = parseDateMillis(item.string("created_at", "createdAt").orEmpty()),
                cloudItemKeys = listOf(itemKey).filter { it.isNotBlank() },
            )
        }
        // The title and URL prefer the record fields over the params, the reverse of the radio URL
        // order.
        if (itemType == "hot-rank" || routeName == "tophub-detail") {
            return FavoriteItem(
                kind = "hot-rank",
                source = item.string("source") ?: "syvinia-tophub",
                id = routeParams.string("id") ?: item.string("item_id") ?: keyParts.lastOrNull().orEmpty(),
                title = item.string("title") ?: routeParams.string("title").orEmpty(),
                subtitle = routeParams.string("subtitle").orEmpty(),
                url = item.string("url") ?: routeParams.string("url").orEmpty(),
                routeParams = rawRouteParams,
                tags = tags,
                createdAt = parseDateMillis(item.string("created_at", "createdAt").orEmpty()),
                cloudItemKeys = listOf(itemKey).filter { it.isNotBlank() },
            )
        }
        // Also matched by the key prefix "stock:eastmoney". The code is read from the "q" or
        // "code" param, then item_id, then the last key part.
        if (itemType == "stock" || routeName == "stockResult" || keyParts.take(2) == listOf("stock", "eastmoney")) {
            val code = routeParams.string("q", "code") ?: item.string("item_id") ?: keyParts.lastOrNull().orEmpty()
            return FavoriteItem(
                kind = "stock",
                source = item.string("source") ?: "eastmoney-stock",
                id = code,
                title = item.string("title") ?: code,
                subtitle = routeParams.string("subtitle")?.ifBlank { null } ?: "股票自选",
                url = item.string("url").orEmpty(),
                routeParams = rawRouteParams,
                tags = tags,
                createdAt = parseDateMillis(item.string("created_at", "createdAt").orEmpty()),
                cloudItemKeys = listOf(itemKey).filter { it.isNotBlank() },
            )
        }
        // Also matched when the key starts with "prompt", which covers keys built as
        // "prompt:user:<id>".
        if (itemType == "prompt" || routeName == "promptUserDetail" || keyParts.firstOrNull() == "prompt") {
            return FavoriteItem(
                kind = "prompt",
                source = item.string("source") ?: "syvinia-prompt",
                id = routeParams.string("id") ?: item.string("item_id") ?: keyParts.lastOrNull().orEmpty(),
                title = item.string("title") ?: routeParams.string("title").orEmpty().ifBlank { "我的提示词" },
                subtitle = routeParams.string("categoryName", "category_name").orEmpty().ifBlank { "我的提示词" },
                url = item.string("url").orEmpty(),
                routeParams = rawRouteParams,
                tags = tags,
                createdAt = parseDateMillis(item.string("created_at", "createdAt").orEmpty()),
                cloudItemKeys = listOf(itemKey).filter { it.isNotBlank() },
            )
        }
        // The final fallback reads the params first, because the androidFavorite payload stores
        // kind, source, id and subtitle there; normalizeKind turns camelCase kinds into their
        // hyphenated form.
        return FavoriteItem(
            kind = normalizeKind(routeParams.string("kind") ?: item.string("item_type", "kind") ?: keyParts.getOrElse(0) { "" }),
            source = routeParams.string("source") ?: item.string("source") ?: keyParts.getOrElse(1) { "" },
            id = routeParams.string("id") ?: item.string("item_id") ?: keyParts.getOrElse(2) { "" },
            title = item.string("title").orEmpty(),
            subtitle = routeParams.string("subtitle") ?: rawRouteParams.takeUnless { routeParamsJson }.orEmpty(),
            url = item.string("url").orEmpty(),
            tags = tags,
            createdAt = parseDateMillis(item.string("created_at", "createdAt").orEmpty()),
            cloudItemKeys = listOf(itemKey).filter { it.isNotBlank() },
        )
    }

    /**
     * 将后端收藏列表转换为安卓本地模型列表。
     *
     * @param element 云端收藏列表或包含 items、list、rows 的对象。
     * @return 标准化的本地收藏列表。
     */
    fun listFromCloud(element: JsonElement): List<FavoriteItem> {
        // Accepts a bare array or an object wrapping one under items, list or rows, where the
        // first non-null field wins; any other input gives an empty list.
        val array = when {
            element.isJsonArray -> element.asJsonArray
            element.isJsonObject -> element.asJsonObject.firstExisting("items", "list", "rows")?.asJsonArray
            else -> null
        } ?: return emptyList()
        // Records need a kind and a source, and an id unless they are course audio, whose id may
        // come out blank.
        return array.map(::fromCloudItem)
            .filter { it.kind.isNotBlank() && it.source.isNotBlank() && (it.id.isNotBlank() || (it.kind == "audio" && it.source == "syvinia-course")) }
            .groupBy {
                // The group key is lowercased, so "Article:ZGMX:42" and "article:zgmx:42" merge; a
                // blank id is replaced by the first cloud key.
                val id = it.id.ifBlank { it.cloudItemKeys.firstOrNull().orEmpty() }
                "${it.kind.lowercase()}:${it.source.lowercase()}:$id"
            }
            .map { (_, versions) ->
                // 同一收藏保留创建时间较新者；时间相同则保留信息不少于前者的后一条
                versions.reduce { best, item ->
                    when {
                        // With createdAt values 5 and 9, the version at 9 is kept; unparsable
                        // dates count as 0 and lose to any parsed date.
                        item.createdAt > best.createdAt -> item
                        // On a tie, the later version is kept when its completeness is equal or
                        // higher, for example 3 beats 2. The merged item carries every distinct
                        // cloud key of all versions.
                        item.createdAt == best.createdAt && favoriteCompleteness(item) >= favoriteCompleteness(best) -> item
                        else -> best
                    }
                }.copy(cloudItemKeys = versions.flatMap { it.cloudItemKeys }.distinct())
            }
    }

    /**
     * 返回同一本地收藏的全部云端键。
     */
    fun itemKeys(item: FavoriteItem): List<String> =
        item.cloudItemKeys.filter { it.isNotBlank() }.distinct().ifEmpty { listOf(toPayload(item).itemKey) }

    /**
     * 判断两个本地收藏是否表示同一个业务内容。
     */
    fun sameSemanticFavorite(left: FavoriteItem, right: FavoriteItem): Boolean =
        left.kind.equals(right.kind, true) &&
            left.source.equals(right.source, true) &&
            left.id.equals(right.id, true)

    /**
     * 按移动端分组过滤后端下发的本地收藏列表。
     */
    fun filterByGroup(items: List<FavoriteItem>, group: String): List<FavoriteItem> =
        items.filter { item ->
            when {
                // "all" and "my" pass everything, and so does any unknown group through the else
                // branch.
                group == "all" || group == "my" -> true
                group == "untagged" || group == "tagless" -> item.tags.isEmpty()
                // A group such as "tag:work" checks for the tag "work" through
                // FavoriteTagPolicy.hasTag.
                group.startsWith("tag:") -> FavoriteTagPolicy.hasTag(item.tags, group.removePrefix("tag:"))
                group == "prompt" -> item.kind == "prompt"
                group == "resource" -> item.kind == "resource"
                // Prompts match both "utility" and "prompt", so one item can show in either group.
                group == "utility" -> item.kind == "stock" || item.kind == "prompt"
                group == "job" -> item.kind == "job"
                group == "info" -> item.kind == "article" || item.kind == "hot-rank"
                // Radio stations and tv channels fall under "audio" together with the audio kinds.
                group == "audio" -> item.kind == "audio" || item.kind == "voicebus-program" || item.kind == "radio-station" || item.kind == "tv-channel"
                // The zhengdu, baoyi and aimang kinds reach local items only through normalizeKind
                // or raw type strings.
                group == "forum" -> item.kind in setOf("zhengdu-thread", "baoyi-thread", "aimang-thread", "tatans-thread", "dmq-thread")
                else -> true
            }
        }

    /**
     * 按单项业务类型构建半角冒号分隔的云端唯一键。
     *
     * @param kind 单项业务类型。
     * @param source 单项业务来源。
     * @param id 单项内容标识。
     * @return 以半角冒号拼接的云端唯一键。
     */
    fun itemKey(kind: String, source: String, id: String): String = "$kind:$source:$id"

    /**
     * A parse failure or a null result gives an empty object, so callers never get null.
     */
    private fun String.parseParams(): JsonObject {
        return runCatching { gson.fromJson(this, JsonObject::class.java) }.getOrNull() ?: JsonObject()
    }

    /**
     * Called only in the final branch of fromCloudItem; unknown kinds pass through unchanged.
     */
    private fun normalizeKind(kind: String): String = when (kind) {
        "articleDetail" -> "article"
        "audioDetail" -> "audio"
        "zhengduThread" -> "zhengdu-thread"
        "baoyiThread" -> "baoyi-thread"
        "aimangThread" -> "aimang-thread"
        "tatansThread" -> "tatans-thread"
        "dmqThread" -> "dmq-thread"
        "jobDetail" -> "job"
        else -> kind
    }

    /**
     * "syvinia" and any unknown source get the generic label.
     */
    private fun accessibilityArticleSubtitle(source: String): String = when (source) {
        "zgmx" -> "中国盲协"
        "nvdacn" -> "NVDA中文"
        "sina-news" -> "新浪新闻"
        "zol-news" -> "中关村新闻"
        "pengpai-news" -> "澎湃新闻"
        "ithome" -> "IT之家"
        "syvinia-tutorial" -> "教程"
        else -> "视障信息"
    }

    /**
     * Counts the non-blank fields among title, url, subtitle and routeParams, giving 0 to 4.
     */
    private fun favoriteCompleteness(favorite: FavoriteItem): Int =
        listOf(favorite.title, favorite.url, favorite.subtitle, favorite.routeParams.orEmpty()).count { it.isNotBlank() }

    /**
     * Empty or unmatched text gives 0 and so sorts as the oldest.
     */
    private fun parseDateMillis(value: String): Long {
        return runCatching { dateFormat.parse(value)?.time ?: 0L }.getOrDefault(0L)
    }

    /**
     * Tags may be an array or one text value. Array entries that are not primitives are dropped,
     * and an object gives no tags.
     */
    private fun JsonObject.parseCloudTags(): List<String> {
        val value = get("tags") ?: return emptyList()
        return when {
            value.isJsonArray -> FavoriteTagPolicy.normalize(value.asJsonArray.mapNotNull {
                it.takeIf(JsonElement::isJsonPrimitive)?.asString
            })
            value.isJsonPrimitive -> FavoriteTagPolicy.normalizeText(value.asString)
            else -> emptyList()
        }
    }

    /**
     * Names are tried in order, skipping missing, non-primitive and blank values. Numbers and
     * booleans come back as text, and "" is never returned.
     */
    private fun JsonObject.string(vararg names: String): String? {
        names.forEach { name ->
            val value = get(name)
            if (value != null && value.isJsonPrimitive) {
                val text = value.asString
                if (text.isNotBlank()) return text
            }
        }
        return null
    }

    /**
     * Unlike string(), numbers and booleans are rejected here, and only one name is checked.
     */
    private fun JsonObject.strictString(name: String): String? {
        val value = get(name) ?: return null
        if (!value.isJsonPrimitive || !value.asJsonPrimitive.isString) return null
        return value.asString.takeIf { it.isNotBlank() }
    }

    /**
     * JSON null is skipped but empty arrays are not, so an empty "items" hides a filled "list".
     */
    private fun JsonObject.firstExisting(vararg names: String): JsonElement? {
        names.forEach { name ->
            val value = get(name)
            if (value != null && !value.isJsonNull) return value
        }
        return null
    }
}
