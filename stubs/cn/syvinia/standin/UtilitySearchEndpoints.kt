/*
 * Registers this file's search, media, traditional-medicine and stock answers on the server
 * through route, so the endpoints exist from construction onward. Most list endpoints share
 * paging(page, size, total), which gives the 1-based item numbers of one page cut off at a fixed
 * total: page 2 of size 20 against total 25 gives 21 to 25, and page 3 gives nothing. Handlers
 * wrapped in member run only when memberOf finds a username for the request; otherwise they answer
 * a login failure. The usage counts, the saved templates and the template counter sit in local
 * variables captured by the handlers, so they last as long as this server object and are lost when
 * a new one is built.
 */
package cn.syvinia.standin

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import javax.imageio.ImageIO
import kotlin.math.abs

/**
 * A stand-in for the backend's 快查 endpoints (聚合搜索 and its engines, Bilibili, Bing images,
 * 中医查询, stocks and finance news; the watchlist's favorites are FavoriteEndpoints'), not the real
 * service: every answer is built from the request (the query, page, id or code asked), and what is
 * posted (picker templates) is kept in memory by the member behind the token (memberOf). The
 * billed stock picker answers insufficient balance to every confirmed run.
 */
internal fun StandInServer.utilitySearchEndpoints() {
    val api = "/api/v1/"
    fun seed(text: String) = abs(text.hashCode())
    fun paging(page: Int, size: Int, total: Int) = ((page - 1) * size + 1..minOf(page * size, total)).toList()
    fun member(request: StandInRequest, answer: (String) -> StandInResponse) =
        memberOf(request)?.username?.let(answer) ?: fail("请先登录会员。")
    fun page(request: StandInRequest) = request.param("page").toIntOrNull()?.coerceAtLeast(1) ?: 1

    // 聚合搜索: the catalog, the app's own sources, the engines, Bilibili and Bing images.
    val groups = listOf(
        Triple("syvinia", "视障通", listOf("article" to "视障信息", "job" to "招聘求职", "resource" to "资源荟萃")),
        Triple("news", "新闻快讯", listOf("sina_news" to "新浪新闻", "zol_news" to "中关村新闻", "pengpai_news" to "澎湃新闻", "ithome" to "IT之家")),
        Triple("audio_resources", "音频资源", listOf("audio" to "音频课程", "voicebus" to "声音巴士", "broadcast" to "广播电视")),
        Triple("forums", "盲人论坛", listOf("zhengdu" to "争度论坛", "baoyi" to "保益论坛", "aimang" to "爱盲论坛", "tatans" to "天坦社区", "dmq" to "点明圈")),
        Triple("search_engines", "搜索引擎", listOf("wechat" to "微信文章", "baidu" to "百度搜索", "so" to "360搜索", "bing" to "Bing搜索")),
        Triple("video_search", "视频图片", listOf("bilibili" to "哔哩哔哩视频", "bing_images" to "图片搜索")),
    )
    val memberSources = setOf("wechat", "baidu", "so", "bing", "bilibili", "bing_images")
    route("${api}global_search_sources.asp") {
        ok(mapOf(
            "version" to 4,
            "groups" to groups.map { (code, label, children) ->
                mapOf("code" to code, "label" to label, "children" to children.map { (child, name) ->
                    mapOf("code" to child, "label" to name, "member_only" to (child in memberSources))
                })
            },
            "standalone" to listOf(mapOf("code" to "anysearch", "label" to "互联网聚合", "member_only" to true)),
        ))
    }
    val routeNames = mapOf(
        "article" to "article-detail", "job" to "job-detail", "resource" to "resource", "sina_news" to "sina-news-detail",
        "zol_news" to "zol-news-detail", "pengpai_news" to "pengpai-news-detail", "ithome" to "ithome-detail",
        "audio" to "audio-detail", "voicebus" to "voicebus-program",
    )
    // The n-th result of a source is an item its area's detail endpoint answers: 广播电视 a station or channel, a forum a thread.
    fun detailId(source: String, n: Int) = when (source) {
        "article" -> "21-$n"
        "job" -> "7-${(n - 1) % 23 + 1}"
        "resource" -> "$n"
        "sina_news", "zol_news", "pengpai_news", "ithome" -> "${100000 + n}"
        "audio" -> "audio-101-$n"
        "voicebus" -> "voicebus-$n"
        else -> "${(n - 1) / 12 + 1}${"%02d".format((n - 1) % 12 + 1)}"
    }
    route("${api}global_search.asp") { request ->
        val source = request.param("source")
        val q = request.param("q")
        val size = request.param("size").toIntOrNull() ?: 20
        val label = groups.flatMap { it.third }.toMap()[source] ?: return@route fail("unknown source")
        val total = 25
        ok(mapOf(
            "page" to page(request), "size" to size, "total" to total,
            "items" to paging(page(request), size, total).map { n ->
                val (routeName, params) = if (source == "broadcast") broadcasts().let { it[(n - 1) % it.size] }
                    else (routeNames[source] ?: "$source-thread") to mapOf("id" to detailId(source, n))
                mapOf(
                    "id" to "$source-$n", "title" to "$q 的${label}结果第${n}条",
                    "url" to "https://www.app-site.example/$source/$n.html",
                    "route_name" to routeName, "route_params" to params,
                )
            },
        ))
    }
    for ((code, size) in listOf("baidu" to 10, "so" to 20, "bing" to 10, "wechat" to 10)) {
        route("$api${code}_search.asp") { request ->
            member(request) {
                val q = request.param("q")
                val total = 35
                ok(mapOf(
                    "source" to code, "page" to page(request), "size" to size, "total" to total,
                    "has_next" to (page(request) * size < total),
                    "items" to paging(page(request), size, total).map { n ->
                        val id = "$code-${seed(q)}-$n"
                        mapOf(
                            "id" to id, "title" to "$q 网页第${n}条", "route_name" to "search-engine-web",
                            "source_name" to (if (code == "wechat") "公众号$n" else "示例站点$n"), "date" to "2026-01-${"%02d".format(n % 28 + 1)}",
                            "snippet" to "关于$q 的第${n}条摘要。",
                        ) + if (code == "wechat") {
                            mapOf("source" to "wechat", "url" to "", "route_params" to mapOf("resolver" to "wechat", "item_id" to id))
                        } else {
                            mapOf("url" to "https://www.example.com/$code/$n.html", "route_params" to emptyMap<String, String>())
                        }
                    },
                ))
            }
        }
    }
    route("${api}wechat_article_open.asp") { request ->
        member(request) { ok(mapOf("item_id" to request.param("item_id"), "url" to "https://mp.weixin.qq.com/s/${request.param("item_id")}")) }
    }
    val aggregateUsed = mutableMapOf<String, Int>()
    route("${api}aggregate_search.asp") { request ->
        member(request) { owner ->
            val q = request.param("q")
            val used = (aggregateUsed[owner] ?: 0) + 1
            aggregateUsed[owner] = used
            ok(mapOf(
                "source" to "anysearch",
                "items" to (1..5).map { n ->
                    mapOf(
                        "id" to "any-$n", "title" to "$q 聚合结果$n", "url" to "https://www.example.com/any/$n.html",
                        "route_name" to "aggregate-search-detail", "route_params" to mapOf("id" to "any-$n"),
                        "source" to "www.example.com", "content" to "这是关于$q 的第${n}条聚合内容。",
                    )
                },
                "usage" to mapOf("limit" to 20, "used" to used, "remaining" to 20 - used, "global_limit" to 1000, "global_remaining" to 1000 - used),
            ))
        }
    }
    fun bvid(q: String, n: Int) = "BV" + "%010d".format(seed("$q#$n").toLong() % 10_000_000_000L)
    route("${api}bilibili_search.asp") { request ->
        member(request) {
            val q = request.param("q")
            val total = 30
            ok(mapOf(
                "source" to "bilibili", "page" to page(request), "size" to 20, "total" to total, "has_next" to (page(request) * 20 < total),
                "items" to paging(page(request), 20, total).map { n ->
                    val id = bvid(q, n)
                    mapOf(
                        "id" to id, "title" to "$q 视频$n", "item_type" to "bilibili_video", "source" to "bilibili",
                        "route_name" to "bilibili-video-detail", "route_params" to mapOf("bvid" to id), "url" to "",
                    )
                },
            ))
        }
    }
    route("${api}bilibili_detail.asp") { request ->
        member(request) {
            val bvid = request.param("bvid")
            // The last digit decides the parts: 1 to 3.
            val parts = bvid.last().digitToIntOrNull()?.rem(3)?.plus(1) ?: 1
            ok(mapOf(
                "bvid" to bvid, "title" to "视频 $bvid", "author" to "UP主${bvid.takeLast(3)}", "published_at" to "2026-01-15 20:00",
                "description" to "视频 $bvid 的简介。", "cover_url" to "https://i0.hdslb.com/bfs/archive/$bvid.jpg",
                "duration" to parts * 125, "view_count" to seed(bvid) % 100_000,
                "pages" to (1..parts).map { mapOf("page" to it, "cid" to 1000L + it, "title" to "第${it}部分", "duration" to 125) },
            ))
        }
    }
    route("${api}bing_image_search.asp") { request ->
        member(request) {
            val q = request.param("q")
            val total = 24
            ok(mapOf(
                "source" to "bing_images", "page" to page(request), "size" to 20, "page_size" to 20, "total" to total,
                "has_next" to (page(request) * 20 < total),
                "items" to paging(page(request), 20, total).map { n ->
                    val download = "img-${seed(q)}-$n"
                    mapOf(
                        "id" to "bing-img-$n", "title" to "$q 图片$n", "url" to "https://images.example.com/$q/$n.html",
                        "item_type" to "bing_image", "source" to "bing_images", "route_name" to "bing-image-detail",
                        "route_params" to mapOf("id" to download), "download_id" to download, "source_name" to "images.example.com",
                        "snippet" to "$q 的第${n}张图片。", "format" to "png", "width" to 800, "height" to 600,
                        "original_available" to (n % 2 == 1),
                    )
                },
            ))
        }
    }
    route("${api}bing_image_download.asp") { request ->
        // A picture of one colour taken from the id; the preview is small, the original large.
        val side = if (request.param("purpose") == "original") 64 else 16
        val image = BufferedImage(side, side, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color(seed(request.param("id")) and 0xFFFFFF)
        graphics.fillRect(0, 0, side, side)
        graphics.dispose()
        val bytes = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        StandInResponse(200, bytes, "image/png")
    }

    // 中医查询: entries named after the keyword, with the fields of the type asked.
    val tcmFields = mapOf(
        "acupoint" to listOf("code", "meridian", "location", "indications"),
        "herb" to listOf("nature_flavor", "meridian_entry", "professional_effects"),
        "formula" to listOf("professional_composition", "formula_analysis", "professional_function"),
        "syndrome" to listOf("common_symptoms", "pattern_indication", "differential_points"),
        "muscle" to listOf("english_name", "origin", "insertion", "nerve"),
    )
    route("${api}tcm_search.asp") { request ->
        val type = request.param("type")
        val q = request.param("q")
        val size = request.param("size").toIntOrNull() ?: 20
        val fields = tcmFields[type] ?: return@route json(mapOf("success" to false, "message" to "不支持的查询类别。"))
        val total = 23
        ok(mapOf(
            "type" to type, "q" to q, "page" to page(request), "size" to size, "total" to total,
            "has_next" to (page(request) * size < total),
            "items" to paging(page(request), size, total).map { n ->
                mapOf("id" to "$type-$n", "type" to type, "name" to "$q$n", "pinyin" to "pinyin$n") +
                    fields.associateWith { "$q$n 的$it" }
            },
        ))
    }

    // Stocks: a quote, history, announcements and 股吧 of the code asked (a name maps to a code).
    fun code(q: String) = q.trim().takeIf { it.matches(Regex("\\d{6}")) } ?: "600${"%03d".format(seed(q.trim()) % 1000)}"
    fun name(q: String) = q.trim().takeIf { !it.matches(Regex("\\d{6}")) } ?: "示例股份${q.takeLast(3)}"
    fun price(code: String) = 5 + code.takeLast(3).toInt() % 95 + 0.25
    fun change(code: String) = (code.last().digitToInt() - 4.5) / 10
    route("${api}stock_quote.asp") { request ->
        val q = request.param("q")
        if (q.contains("不存在")) return@route json(mapOf("success" to false, "message" to "stock not found"))
        val code = code(q)
        val price = price(code)
        ok(mapOf(
            "provider" to "stand-in", "code" to code, "name" to name(q), "market" to "SH", "price" to price,
            "change" to change(code), "change_percent" to change(code) * 100 / price, "open" to price - 0.1, "high" to price + 0.3,
            "low" to price - 0.4, "previous_close" to price - change(code), "volume" to 123_456, "amount" to 98_765_432,
            "turnover" to 1.2, "pe" to 15.3, "pb" to 1.8, "total_market_value" to 12_300_000_000L,
            "week52_low" to price - 3, "week52_high" to price + 4,
            "bid1_price" to price - 0.01, "bid1_volume" to 100, "ask1_price" to price + 0.01, "ask1_volume" to 200,
            "update_time" to "2026-01-30 15:00:00",
        ))
    }
    route("${api}stock_history.asp") { request ->
        val code = code(request.param("q"))
        val limit = (request.param("limit").toIntOrNull() ?: 20).coerceIn(1, 28)
        ok(mapOf("items" to (1..limit).map { day ->
            val close = price(code) + (day % 5 - 2) * 0.2
            mapOf(
                "date" to "2026-01-${"%02d".format(29 - day)}", "open" to close - 0.1, "close" to close, "high" to close + 0.2,
                "low" to close - 0.3, "volume" to 10_000 + day * 100, "amount" to 5_000_000 + day * 1000,
                "change_percent" to (day % 5 - 2) * 0.8, "change" to (day % 5 - 2) * 0.2, "turnover" to 1.1,
            )
        }))
    }
    route("${api}stock_announcements.asp") { request ->
        val q = request.param("q")
        val size = request.param("size").toIntOrNull() ?: 20
        val total = 25
        ok(mapOf(
            "page" to page(request), "size" to size, "total" to total, "has_next" to (page(request) * size < total),
            "items" to paging(page(request), size, total).map { n ->
                mapOf(
                    "id" to "ann-${code(q)}-$n", "title" to "${name(q)}第${n}号公告", "column_name" to "公司公告",
                    "notice_date" to "2026-01-${"%02d".format(n % 28 + 1)}", "url" to "https://data.example.com/notice/${code(q)}/$n.html",
                )
            },
        ))
    }
    route("${api}stock_guba_list.asp") { request ->
        val q = request.param("q")
        val size = request.param("size").toIntOrNull() ?: 20
        val total = 22
        ok(mapOf(
            "code" to code(q), "page" to page(request), "size" to size, "has_next" to (page(request) * size < total),
            "items" to paging(page(request), size, total).map { n ->
                mapOf("id" to "guba-$n", "title" to "${name(q)}讨论帖$n", "author" to "股友$n", "reply_count" to n, "read_count" to n * 10)
            },
        ))
    }
    route("${api}stock_guba_detail.asp") { request ->
        val id = request.param("id")
        ok(mapOf(
            "id" to id, "code" to request.param("code"), "title" to "${request.param("code")} 帖子 $id", "author" to "股友",
            "published_at" to "2026-01-30 10:00", "content_text" to "帖子 $id 的正文。", "read_count" to 10, "reply_count" to 2,
        ))
    }
    route("${api}stock_indices.asp") { request ->
        val indices = listOf("000001" to "上证指数", "399001" to "深证成指", "399006" to "创业板指")
        ok(mapOf(
            "provider" to "stand-in",
            "groups" to listOf(mapOf("name" to "A股指数", "items" to indices.map { (code, name) ->
                mapOf("code" to code, "name" to name, "price" to 3000 + code.toInt() % 1000, "change" to change(code) * 10,
                    "change_percent" to change(code), "open" to 2990, "high" to 3050, "low" to 2980, "amount" to 456_000_000_000L)
            })),
            "overview" to mapOf("title" to "今日概况", "session_text" to "已收盘",
                "updated_at" to if (request.param("force") == "1") "2026-01-30 15:05" else "2026-01-30 15:00"),
        ))
    }
    route("${api}stock_rank.asp") { request ->
        val up = request.param("type") != "down"
        val size = request.param("size").toIntOrNull() ?: 20
        ok(mapOf(
            "type" to if (up) "up" else "down", "page" to page(request), "size" to size,
            "items" to (1..10).map { n ->
                val code = "60${"%04d".format(n * 37 + if (up) 0 else 500)}"
                mapOf("code" to code, "name" to "${if (up) "领涨" else "领跌"}股份$n", "price" to price(code),
                    "change_percent" to (if (up) 1 else -1) * (10.0 - n * 0.5), "turnover" to 3.5, "volume_wan" to 12.5, "amount_wan" to 3400)
            },
        ))
    }
    route("${api}finance_live.asp") { request ->
        val size = request.param("size").toIntOrNull() ?: 20
        val total = 30
        ok(mapOf(
            "source" to "stand-in", "page" to page(request), "size" to size, "has_next" to (page(request) * size < total),
            "refresh_seconds" to 60,
            "items" to paging(page(request), size, total).map { n ->
                mapOf("id" to "live-$n", "date" to "2026-01-30", "time" to "%02d:%02d".format(15 - n / 6, 59 - n),
                    "title" to "财经快讯第${n}条", "content" to "财经快讯第${n}条的内容。", "url" to "https://finance.example.com/live/$n.html")
            },
        ))
    }

    // The stock picker: presets, a billed run that needs confirming, and templates kept per member.
    val presets = listOf(
        Triple("strong_safe", "强势不追高", mapOf("min_change_percent" to "2", "max_change_percent" to "6")),
        Triple("value", "估值复核", mapOf("max_pe" to "20", "max_pb" to "2")),
        Triple("volume_start", "放量启动", mapOf("min_volume_ratio" to "2", "min_change_percent" to "1")),
    )
    route("${api}stock_picker_presets.asp") {
        ok(mapOf(
            "groups" to listOf(mapOf("id" to "basic", "title" to "常用")),
            "presets" to presets.map { (mode, title, conditions) ->
                mapOf("id" to mode, "mode" to mode, "group" to "basic", "title" to title, "summary" to "$title 的条件。", "conditions" to conditions)
            },
        ))
    }
    route("${api}stock_picker.asp") { request ->
        member(request) {
            if (request.param("confirm_charge") == "1") return@member fail("积分余额不足，本次智能选股未扣积分。")
            val mode = request.param("mode")
            ok(mapOf(
                "mode" to mode, "title" to (presets.firstOrNull { it.first == mode }?.second ?: "智能选股"),
                "summary" to "按 $mode 条件筛选。",
                "billing" to mapOf("charge_enabled" to true, "requires_confirm" to true, "estimated_points" to 30),
                "items" to emptyList<Any>(),
            ))
        }
    }
    val templates = mutableMapOf<String, MutableList<Map<String, Any>>>()
    var templateCount = 0
    val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    fun templatePage(owner: String) = ok(mapOf("templates" to templates[owner].orEmpty()))
    route("${api}stock_picker_template_list.asp") { request -> member(request) { templatePage(it) } }
    route("${api}stock_picker_template_save.asp") { request ->
        member(request) { owner ->
            val fixed = setOf("api_key", "token", "name")
            val conditions = request.query.filterKeys { it !in fixed }
            val template = mapOf(
                "id" to "tpl-${++templateCount}", "name" to request.param("name"), "conditions" to conditions,
                "condition_summary" to conditions.entries.joinToString("，") { "${it.key}=${it.value}" }, "updated_at" to stamp.format(Date()),
            )
            templates.getOrPut(owner) { mutableListOf() }.add(0, template)
            templatePage(owner)
        }
    }
    route("${api}stock_picker_template_delete.asp") { request ->
        member(request) { owner ->
            templates[owner]?.removeAll { it["id"] == request.param("template_id") }
            templatePage(owner)
        }
    }

}
