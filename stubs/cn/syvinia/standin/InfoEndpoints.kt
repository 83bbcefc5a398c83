// A plain stand-in for the 资讯 (info) endpoints of the main backend (/api/v1/): not the real
// backend. Lists, pages and articles are computed from the category, page and id asked.
package cn.syvinia.standin

private const val ARTICLES_PER_CATEGORY = 25
private const val NEWS_PER_CATEGORY = 30

/** The 视障信息 tree; 招生培训 holds no articles, so its list is empty. */
private val infoCategories = listOf("21" to "前言动态", "22" to "政策法规", "23" to "活出精彩", "24" to "招生培训")

internal fun StandInServer.infoEndpoints() {
    categoryTrees.addAll(listOf(mapOf("id" to "1", "name" to "视障信息", "parent_id" to "0",
            "children" to infoCategories.map { (id, name) -> mapOf("id" to id, "name" to name, "parent_id" to "1") })))
    route("/api/v1/articles.asp", { r -> infoCategories.any { it.first == r.param("cll").ifBlank { r.param("cl") } } }) { request ->
        val category = request.param("cll").ifBlank { request.param("cl") }
        val name = infoCategories.firstOrNull { it.first == category }?.second ?: return@route fail("分类不存在")
        val count = if (name == "招生培训") 0 else ARTICLES_PER_CATEGORY
        ok(pageOf(count, request).map { n -> mapOf("id" to "$category-$n", "title" to "${name}第${n}篇",
            "excerpt" to "${name}第${n}篇的摘要。", "date" to date(n), "category_id" to category, "url" to "https://www.app-site.example/article/$category-$n") })
    }
    route("/api/v1/article.asp", { r -> infoCategories.any { r.param("id").startsWith(it.first + "-") } }) { request ->
        val (category, n) = request.param("id").split('-').let { (it.getOrNull(0) ?: "") to (it.getOrNull(1)?.toIntOrNull() ?: 0) }
        val name = infoCategories.firstOrNull { it.first == category }?.second
        if (name == null || n !in 1..ARTICLES_PER_CATEGORY) return@route fail("文章不存在")
        ok(mapOf("id" to "$category-$n", "title" to "${name}第${n}篇", "date" to date(n), "source" to "视障资讯", "views" to "${n * 10}",
            "content_text" to "${name}第${n}篇的第一段。\n\n${name}第${n}篇的第二段。", "url" to "https://www.app-site.example/article/$category-$n"))
    }
    route("/api/v1/zgmx_list.asp") { request ->
        val items = pageOf(NEWS_PER_CATEGORY, request).map { n -> mapOf("N_ID" to "$n", "N_Title" to "中国盲协新闻$n", "N_ShowTime" to date(n), "N_Source" to "中国盲协") }
        ok(mapOf("code" to "200", "obj" to mapOf("Total" to NEWS_PER_CATEGORY, "Current" to page(request), "Result" to items)))
    }
    route("/api/v1/zgmx_detail.asp") { request ->
        val n = request.param("id").toIntOrNull()?.takeIf { it in 1..NEWS_PER_CATEGORY } ?: return@route fail("文章不存在")
        ok(mapOf("id" to "$n", "title" to "中国盲协新闻$n", "date" to date(n), "source" to "中国盲协",
            "content_html" to "<p>中国盲协新闻${n}的第一段。</p><p>中国盲协新闻${n}的第二段。</p>"))
    }
    newsSource("sina_news", "新浪新闻", listOf("latest" to "最新", "tech" to "科技"))
    newsSource("pengpai", "澎湃新闻", listOf("important" to "要闻", "society" to "社会"))
    newsSource("ithome", "IT之家", listOf("latest" to "最新", "phone" to "手机"))
    newsSource("zol", "中关村新闻", listOf("latest" to "最新", "mobile" to "手机"), mapOf("mobile" to listOf("review" to "评测", "market" to "行情")))
    newsSource("aibase_daily", "今日AI日报", listOf("" to ""), hasCategories = false)
    route("/api/v1/nvdacn_detail.asp") { request ->
        val id = request.param("id").toIntOrNull() ?: return@route fail("NVDA中文文章不存在")
        ok(mapOf("id" to "$id", "title" to "NVDA中文文章$id", "pub_time" to date(id), "content_text" to "NVDA中文文章${id}的正文。",
            "url" to "https://nvda.example/article/$id", "links" to listOf(mapOf("text" to "附件下载", "url" to "https://nvda.example/file/$id"))))
    }
    topHubEndpoints()
    chinaScienceEndpoints()
}

/**
 * 今日热榜 (tophub.asp by action) and its AI精读 (tophub_ai.asp). Hot, list and search need a member
 * (memberOf). Hot and list are billed: a dry run quotes 2 coins, and every charge answers
 * insufficient balance, as does every AI精读 after its 1-coin quote.
 */
private fun StandInServer.topHubEndpoints() {
    route("/api/v1/tophub.asp") { request ->
        val action = request.param("action")
        if (action in setOf("hot", "list", "search") && memberOf(request) == null) return@route fail("请先登录会员。")
        if (action in setOf("hot", "list") && request.param("dry_run") != "1") return@route fail("余额不足，请先充值后再查看热榜。")
        val quote = mapOf("billing" to mapOf("is_vip" to false, "requires_confirm" to true, "estimated_coins" to 2))
        when (action) {
            "home" -> ok(mapOf(
                "featured" to listOf(mapOf("hashid" to "weibo", "name" to "微博热搜"), mapOf("hashid" to "zhihu", "name" to "知乎热榜")),
                "categories" to listOf(mapOf("id" to 1, "name" to "综合"), mapOf("id" to 2, "name" to "科技")),
            ))
            "nodes" -> {
                val cid = request.param("cid").toIntOrNull() ?: 0
                ok(mapOf("provider" to mapOf("data" to (1..25).map { mapOf("hashid" to "node$cid-$it", "name" to "分类${cid}榜单$it", "display" to "热榜", "cid" to cid) })))
            }
            "hot", "list" -> ok(quote)
            "search" -> {
                val query = request.param("q")
                val items = pageOf(30, request).map { mapOf("title" to "${query}相关热点$it", "url" to "https://hot.example/search/$it", "extra" to "微博", "domain" to "hot.example") }
                ok(mapOf("provider" to mapOf("data" to mapOf("items" to items))))
            }
            else -> fail("未知的热榜操作")
        }
    }
    route("/api/v1/tophub_ai.asp") { request ->
        when {
            memberOf(request) == null -> fail("请先登录会员后使用AI精读。")
            request.param("dry_run") == "1" -> ok(mapOf("requires_confirm" to true, "billing" to mapOf("is_vip" to false, "estimated_coins" to 1)))
            else -> fail("余额不足，请先充值后再使用AI精读。")
        }
    }
}

/**
 * 中国科普 for members (X-Member-Token, memberOf): five columns of 25
 * items each, 微视频 being videos.
 */
private fun StandInServer.chinaScienceEndpoints() {
    val columns = listOf("news" to "科普资讯", "microvideo" to "科普微视频", "sci_fi" to "科幻空间", "education" to "科学教育", "books" to "科普图书")
    fun type(code: String) = if (code == "microvideo") "video" else "article"
    fun key(code: String, n: Int) = if (code == "sci_fi") "sci_fi~${date(n)}~$n" else "$code~$n"
    fun guarded(answer: (StandInRequest) -> StandInResponse) = { request: StandInRequest ->
        if (memberOf(request) == null) fail("请先登录会员。") else answer(request)
    }
    route("/api/v1/china_science_categories.asp", guarded {
        ok(mapOf("items" to columns.mapIndexed { index, (code, name) -> mapOf("code" to code, "name" to name, "content_type" to type(code), "order" to index + 1) }))
    })
    route("/api/v1/china_science_list.asp", guarded { request ->
        val (code, name) = columns.firstOrNull { it.first == request.param("category") } ?: return@guarded fail("中国科普栏目参数无效。")
        val page = page(request)
        ok(mapOf("category" to code, "category_name" to name, "page" to page, "page_size" to 20, "total_pages" to 2,
            "has_previous" to (page > 1), "has_next" to (page < 2), "items" to pageOf(25, request).map {
                mapOf("detail_key" to key(code, it), "title" to "$name$it", "content_type" to type(code), "published_at" to date(it), "summary" to "${name}${it}的简介。")
            }))
    })
    route("/api/v1/china_science_detail.asp", guarded { request ->
        val key = request.param("key")
        val (code, name) = columns.firstOrNull { key.startsWith(it.first + "~") } ?: return@guarded fail("中国科普内容标识无效。")
        val n = key.substringAfterLast('~').toIntOrNull()?.takeIf { it in 1..25 } ?: return@guarded fail("中国科普内容不存在。")
        ok(mapOf("detail_key" to key, "category" to code, "category_name" to name, "content_type" to type(code), "title" to "$name$n",
            "author" to "科普中国", "published_at" to date(n), "duration_seconds" to if (type(code) == "video") 90 + n else 0,
            "reader_text" to "$name${n}的第一段。\n$name${n}的第二段。", "media_status" to if (type(code) == "video") "ok" else "",
            "media_url" to if (type(code) == "video") "https://media.app-site.example/china-science/$code-$n.mp4" else ""))
    })
}

/**
 * A news source: <prefix>_categories, <prefix>_list (category, subcategory, page, size) and
 * <prefix>_detail (id). Ids are numeric: the category's place times 100000, the subcategory's times
 * 1000, plus the article's number.
 * Without [categories] (今日AI日报) the list has one category, asked for by no name.
 */
private fun StandInServer.newsSource(
    prefix: String,
    source: String,
    categories: List<Pair<String, String>>,
    children: Map<String, List<Pair<String, String>>> = emptyMap(),
    hasCategories: Boolean = true,
) {
    fun categoryName(id: String) = categories.firstOrNull { it.first == id }?.second
    fun article(id: String, full: Boolean): Map<String, Any>? {
        val number = id.toIntOrNull() ?: return null
        val (category, label) = categories.getOrNull(number / 100000 - 1) ?: return null
        val sub = children[category].orEmpty().getOrNull(number / 1000 % 100 - 1)?.second.orEmpty()
        val n = number % 1000
        if (n !in 1..NEWS_PER_CATEGORY) return null
        val title = "$source$label${sub}第${n}条"
        return mapOf("id" to "$number", "title" to title, "pub_time" to date(n), "url" to "https://news.example/$prefix/$number") +
            (if (full) mapOf("source" to source, "content_text" to "${title}的第一段。\n${title}的第二段。") else mapOf("summary" to "${title}的摘要。", "category" to category))
    }
    if (hasCategories) {
        route("/api/v1/${prefix}_categories.asp") {
            ok(mapOf("items" to categories.map { (id, name) ->
                mapOf("id" to id, "name" to name, "children" to children[id].orEmpty().map { mapOf("id" to it.first, "name" to it.second) })
            }))
        }
    }
    route("/api/v1/${prefix}_list.asp") { request ->
        val category = request.param("category").ifBlank { categories.first().first }
        if (hasCategories && categoryName(category) == null) return@route fail("${source}分类不存在")
        val place = categories.indexOfFirst { it.first == category }.coerceAtLeast(0) + 1
        val sub = children[category].orEmpty().indexOfFirst { it.first == request.param("subcategory") } + 1
        val size = request.param("size").toIntOrNull() ?: 20
        val page = page(request)
        ok(mapOf("category" to category, "subcategory" to request.param("subcategory"), "page" to page, "size" to size,
            "has_next" to (page * size < NEWS_PER_CATEGORY), "items" to pageOf(NEWS_PER_CATEGORY, request).map { article("${place * 100000 + sub * 1000 + it}", false) }))
    }
    route("/api/v1/${prefix}_detail.asp") { request ->
        article(request.param("id"), true)?.let { ok(it) } ?: fail("文章不存在")
    }
}

private fun page(request: StandInRequest) = request.param("page").toIntOrNull()?.coerceAtLeast(1) ?: 1

/** The numbers 1..[total] on the page asked (page, size). */
private fun pageOf(total: Int, request: StandInRequest): List<Int> {
    val size = request.param("size").toIntOrNull()?.coerceAtLeast(1) ?: 20
    return ((page(request) - 1) * size + 1..minOf(total, page(request) * size)).toList()
}

private fun date(n: Int) = "2026-01-%02d".format((n - 1) % 28 + 1)
