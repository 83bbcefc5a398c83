package cn.syvinia.standin

import java.net.URLDecoder

/**
 * A stand-in for portal.example's legacy WAP pages, in GBK with no charset declared, as the
 * browser's data source reads them: a category's list page by page, the search results for the
 * query asked, an article by id. Each article's title and text are built from its category and number.
 */
internal fun StandInServer.portalEndpoints() {
    val categories = mapOf("news" to "新闻", "zgjm" to "解梦")
    fun title(dir: String, id: Int) = "${categories.getValue(dir)}第${id}篇"
    fun item(dir: String, id: Int) = """<li><a href="/wap/$dir/show.asp?id=$id">${title(dir, id)}</a>""" +
        "<p>${title(dir, id)}的摘要。</p><span>阅读：${id * 7}</span></li>"
    fun page(title: String, body: String) = StandInResponse(
        200,
        "<html><head><title>$title</title></head><body>$body</body></html>".toByteArray(charset("GBK")),
        "text/html",
    )
    for ((dir, name) in categories) {
        route("/wap/$dir/index.asp") { request ->
            val number = request.param("page").toIntOrNull() ?: 1
            val items = ((number - 1) * 10 + 1..number * 10).joinToString("") { item(dir, it) }
            page(name, """<div class="list"><ul>$items</ul></div><a href="index.asp?page=${number + 1}">下一页</a>""")
        }
        route("/wap/$dir/show.asp") { request ->
            val id = request.param("id").toIntOrNull() ?: 1
            page(
                title(dir, id),
                "<h1>${title(dir, id)}</h1><div class=\"info\">2026-01-${"%02d".format(id % 28 + 1)} 阅读：${id * 7}</div>" +
                    "<div class=\"content\"><p>这是${title(dir, id)}的正文。</p></div>",
            )
        }
    }
    route("/wap/soso/index.asp") { request ->
        val query = request.rawQuery.split('&').firstOrNull { it.startsWith("soso=") }
            ?.let { URLDecoder.decode(it.substringAfter('='), "GBK") }.orEmpty()
        val found = categories.keys.flatMap { dir -> (1..30).filter { title(dir, it).contains(query) }.map { item(dir, it) } }
        page("搜索：$query", """<div class="list"><ul>${found.joinToString("")}</ul></div>""")
    }
}
