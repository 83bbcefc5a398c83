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
