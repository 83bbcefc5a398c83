// A plain stand-in for the 音频 (audio) endpoints: the main backend's audio categories, courses,
// 听听音乐, 5sing, 无损音效, radio, replay, TV and sports radio (/api/v1/), and www.vbus.cc's
// programs (声音巴士). Not the real services: lists, pages and details are computed from what is
// asked, and every media URL points at /media/audio.wav here, a generated ten-second WAV.
package cn.syvinia.standin

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.LocalDate

internal const val MEDIA = "https://media.audio.example/media/audio.wav"

/** The audio root of categories.asp: id to name, each with its subcategories. */
private val audioCategories = listOf(
    Triple("101", "有声读物", listOf("1011" to "名著", "1012" to "散文")),
    Triple("102", "相声评书", emptyList()),
    Triple("103", "电脑讲座", emptyList()),
)
private val courses = listOf("读屏入门" to listOf("安卓读屏", "电脑读屏"), "生活技能" to listOf("盲杖行走"))
private val radioRegions = listOf("中央" to listOf("中国之声", "经济之声"), "北京" to listOf("北京新闻广播", "北京交通广播"))
private val tvRegions = listOf("央视" to listOf("CCTV-1 综合", "CCTV-13 新闻"), "卫视" to listOf("北京卫视"))
private val replayStations = listOf("中国之声" to "cnr", "北京新闻广播" to "bj")
private val sportsChannels = listOf("1" to "体育广播", "2" to "足球之夜")

internal fun StandInServer.audioEndpoints() {
    route("/media/audio.wav") { request ->
        // 听听音乐 serves its songs only to requests that name the song's page as Referer.
        if (request.param("src") == "itingwa" && request.headers["referer"].isNullOrBlank()) {
            StandInResponse(403, "no referer".toByteArray(), "text/plain")
        } else {
            StandInResponse(200, wav(), "audio/wav")
        }
    }
    route("/api/v1/tags.asp") { request ->
        val tag = request.param("tag")
        if (tag.isBlank()) {
            return@route ok(courses.map { (name, list) -> mapOf("name" to name, "courses" to list.map { mapOf("name" to it, "count" to 12, "count_text" to "12讲") }) })
        }
        if (courses.none { tag in it.second }) return@route fail("课程不存在")
        // Lessons come newest first, as a tag listing does; the app puts them in 第N讲 order.
        ok(pageOf(12, request).reversed().map { n -> mapOf("id" to "audio-course-$tag-$n", "title" to "${tag}第${n}讲") })
    }
    route("/api/v1/itingwa_search.asp") { request ->
        val query = request.param("q")
        searchPage(request, 30) { n -> mapOf("id" to "$query-$n", "title" to "$query$n", "artist" to "歌手$n", "detail_url" to "https://www.itingwa.example/song/$n") }
    }
    route("/api/v1/itingwa_detail.asp") { request ->
        val id = request.param("id")
        ok(mapOf("id" to id, "title" to id.replace("-", ""), "artist" to "歌手${id.substringAfterLast('-')}",
            "audio_url" to "$MEDIA?src=itingwa&id=$id", "referer_url" to "https://www.itingwa.example/song/${id.substringAfterLast('-')}"))
    }
    route("/api/v1/fivesing_search.asp") { request ->
        val query = request.param("q")
        val type = request.param("type")
        val typeName = mapOf("yc" to "原创", "fc" to "翻唱", "bz" to "伴奏")[type] ?: return@route fail("类型不存在")
        searchPage(request, 30) { n -> mapOf("id" to "$n", "title" to "$query$typeName$n", "artist" to "歌手$n", "song_type" to type, "type_name" to typeName, "play_count" to n * 100) }
    }
    route("/api/v1/fivesing_play.asp") { request ->
        ok(mapOf("id" to request.param("id"), "song_type" to request.param("type"), "play_url" to "$MEDIA?src=fivesing&type=${request.param("type")}&id=${request.param("id")}"))
    }
    route("/api/v1/lossless_sound_search.asp") { request ->
        val query = request.param("q")
        searchPage(request, 30) { n -> mapOf("id" to "$n", "title" to "$query$n，站长素材", "detail_url" to "https://sc.sound.example/$n.html", "duration" to "00:%02d".format(n), "source" to "站长素材") }
    }
    route("/api/v1/lossless_sound_detail.asp") { request ->
        val id = request.param("id")
        ok(mapOf("id" to id, "title" to "音效$id，站长素材", "detail_url" to request.param("url"), "preview_url" to "$MEDIA?src=lossless&id=$id",
            "download_url" to "https://sc.sound.example/download/$id.wav", "duration" to "00:10", "tags" to "自然，雨声", "source" to "站长素材"))
    }
    route("/api/v1/radio_regions.asp") { ok(radioRegions.map { mapOf("name" to it.first, "count" to it.second.size) }) }
    route("/api/v1/radio_stations.asp") { request ->
        val region = request.param("region")
        val stations = radioRegions.firstOrNull { it.first == region }?.second ?: return@route fail("地区不存在")
        ok(mapOf("region" to region, "count" to stations.size, "items" to stations.map { radioStation(it, region) }))
    }
    route("/api/v1/radio_replay_categories.asp") { ok(listOf(mapOf("id" to "news", "name" to "新闻综合", "source" to "cnr", "station_count" to replayStations.size))) }
    route("/api/v1/radio_replay_stations.asp") { request ->
        if (request.param("category_id").let { it.isNotBlank() && it != "news" }) return@route ok(emptyList<Any>())
        ok(replayStations.filter { it.first.contains(request.param("q")) }.map { (name, source) ->
            mapOf("id" to "replay-$name", "name" to name, "category_name" to "新闻综合", "source" to source)
        })
    }
    route("/api/v1/radio_replay_dates.asp") { request ->
        if (replayStations.none { "replay-${it.first}" == request.param("station_id") }) return@route fail("电台不存在")
        ok((1..3).map { back -> LocalDate.of(2026, 1, 10).minusDays(back.toLong()).let { mapOf("date" to "$it", "display_date" to "${it.monthValue}月${it.dayOfMonth}日", "sequence" to back) } })
    }
    route("/api/v1/radio_replay_programs.asp") { request ->
        val station = request.param("station_id").removePrefix("replay-")
        val date = request.param("date")
        ok((1..3).map { n -> mapOf("id" to "$date-$n", "title" to "${station}节目$n", "start_time" to "%02d:00".format(n + 6), "end_time" to "%02d:00".format(n + 7), "play_id" to "$station:$date:$n") })
    }
    route("/api/v1/radio_replay_play.asp") { request ->
        // The third program of a day is not yet open for replay.
        if (request.param("play_id").endsWith(":3")) return@route fail("该节目暂未开放回听。")
        ok(mapOf("url" to "$MEDIA?replay=${request.param("play_id")}", "content_type" to "audio/wav"))
    }
    route("/api/v1/tv_regions.asp") { ok(mapOf("items" to tvRegions.map { mapOf("name" to it.first, "count" to it.second.size) })) }
    route("/api/v1/tv_channels.asp") { request ->
        val region = request.param("region")
        val channels = tvRegions.firstOrNull { it.first == region }?.second ?: return@route fail("地区不存在")
        ok(mapOf("region" to region, "count" to channels.size, "items" to channels.map { tvChannel(it, region) }))
    }
    route("/api/v1/tv_channel.asp") { request ->
        val key = request.param("channel_key")
        val (region, name) = tvRegions.flatMap { (region, names) -> names.map { region to it } }.firstOrNull { "tv-${it.second}" == key }
            ?: return@route fail("频道不存在")
        ok(tvChannel(name, region))
    }
    route("/api/v1/sports_radio_channels.asp") {
        ok(mapOf("items" to sportsChannels.map { (id, name) -> mapOf("id" to id, "name" to name, "live_available" to true, "replay_available" to true) }))
    }
    route("/api/v1/sports_radio_schedule.asp") { request ->
        val channel = sportsChannels.firstOrNull { it.first == request.param("channel_id") } ?: return@route fail("频道不存在")
        val days = (0..2).map { LocalDate.of(2026, 1, 10).minusDays(it.toLong()).toString() }
        val date = request.param("date").ifBlank { days.first() }
        ok(mapOf("date" to date, "timezone" to "Asia/Shanghai", "available_dates" to days.map { mapOf("value" to it, "label" to it.substring(5)) },
            "items" to listOf("live" to "19:30", "replay" to "15:00", "upcoming" to "21:00").mapIndexed { n, (status, start) ->
                mapOf("id" to "${channel.first}-$date-$n", "channel_id" to channel.first, "channel_name" to channel.second, "date" to date, "start_time" to start,
                    "end_time" to "${start.take(2).toInt() + 2}${start.drop(2)}", "title" to "${date.substring(5)}赛事${n + 1}", "status" to status, "can_play" to (status != "upcoming"))
            }))
    }
    route("/api/v1/sports_radio_play.asp") { request ->
        val id = request.param("id")
        val live = id.endsWith("-0")
        ok(mapOf("id" to id, "title" to "赛事$id", "channel_name" to (sportsChannels.firstOrNull { id.startsWith("${it.first}-") }?.second ?: ""),
            "play_url" to "$MEDIA?sports=$id", "play_urls" to listOf("$MEDIA?sports=$id&line=2"), "is_live" to live, "seekable" to !live))
    }
    audioArticleEndpoints()
    voiceBusEndpoints()
}

/**
 * The audio root of categories.asp and its articles (ids "audio-..."): the same paths as the 资讯
 * articles (InfoEndpoints), so where both areas stand these answers join those.
 */
private fun StandInServer.audioArticleEndpoints() {
    categoryTrees.add(mapOf("id" to "100", "name" to "音频地带", "parent_id" to "0", "children" to audioCategories.map { (id, name, children) ->
        mapOf("id" to id, "name" to name, "parent_id" to "100", "children" to children.map { mapOf("id" to it.first, "name" to it.second, "parent_id" to id) })
    }))
    route("/api/v1/articles.asp", { it.param("cl") == "100" || it.param("cl").startsWith("10") }) { request ->
        val category = request.param("cll").ifBlank { request.param("cl") }
        val name = audioCategories.flatMap { listOf(it.first to it.second) + it.third }.firstOrNull { it.first == category }?.second
            ?: return@route fail("分类不存在")
        ok(pageOf(25, request).map { n -> mapOf("id" to "audio-$category-$n", "title" to "${name}第${n}集", "excerpt" to "${name}第${n}集的简介。") })
    }
    route("/api/v1/article.asp", { it.param("id").startsWith("audio-") }) { request ->
        val id = request.param("id")
        val title = audioTitle(id) ?: return@route fail("音频不存在")
        ok(mapOf("id" to id, "title" to title, "date" to "2026-01-01", "source" to "音频地带",
            "content_text" to "${title}的文稿。", "audio_url" to "$MEDIA?article=$id"))
    }
}

/** www.vbus.cc/api/v1/: program lists by type, search and a program (code 1 wraps the data). */
private fun StandInServer.voiceBusEndpoints() {
    fun programs(request: StandInRequest, label: String) = if (request.host != "www.vbus.cc") {
        fail("stand-in: no answer", 404)
    } else {
        val page = request.param("page").toIntOrNull() ?: 1
        json(mapOf("code" to 1, "data" to mapOf("page" to page, "pagesize" to 20, "total" to 45, "programs" to (1..20).map { (page - 1) * 20 + it }.filter { it <= 45 }.map { n ->
            mapOf("program_id" to "$label-$n", "program_name" to "<b>$label</b>节目$n", "username" to "主播$n", "content" to "${label}节目${n}的简介")
        })))
    }
    route("/api/v1/program/list") { request -> programs(request, request.param("type")) }
    route("/api/v1/search") { request -> programs(request, request.param("q")) }
    route("/api/v1/program/item") { request ->
        val id = request.param("program_id")
        // Every fifth program may not be played.
        val blocked = id.substringAfterLast('-').toIntOrNull()?.rem(5) == 0
        json(mapOf("code" to 1, "data" to mapOf("program" to mapOf("program_id" to id, "program_name" to "节目$id", "username" to "主播", "content" to "<p>节目${id}的介绍。</p>",
            "tags" to listOf(mapOf("tag_name" to "故事")), "albums" to listOf(mapOf("album_name" to "专辑一")), "status" to if (blocked) "1" else "0",
            "file_path" to "$MEDIA?vbus=$id"))))
    }
}

private fun audioTitle(id: String): String? {
    val parts = id.split('-')
    if (parts.getOrNull(0) != "audio") return null
    if (parts.getOrNull(1) == "course") return "${parts.getOrNull(2)}第${parts.getOrNull(3)}讲"
    val name = audioCategories.flatMap { listOf(it.first to it.second) + it.third }.firstOrNull { it.first == parts.getOrNull(1) }?.second ?: return null
    return "${name}第${parts.getOrNull(2)}集"
}

private fun radioStation(name: String, region: String) =
    mapOf("station_key" to "radio-$name", "name" to name, "region" to region, "stream_url" to "$MEDIA?station=$name", "stream_urls" to listOf("$MEDIA?station=$name&line=2"))

private fun tvChannel(name: String, region: String) =
    mapOf("channel_key" to "tv-$name", "name" to name, "region" to region, "stream_url" to "$MEDIA?tv=$name", "stream_urls" to listOf("$MEDIA?tv=$name&line=2"))

/** Every station and channel as radio_stations.asp and tv_channels.asp give them (聚合搜索's 广播电视 results). */
internal fun broadcasts() = radioRegions.flatMap { (region, names) -> names.map { "radioStation" to radioStation(it, region) } } +
    tvRegions.flatMap { (region, names) -> names.map { "tv-channel" to tvChannel(it, region) } }

/** The numbers of the page asked (page, size) out of [total]. */
private fun pageOf(total: Int, request: StandInRequest): List<Int> {
    val page = request.param("page").toIntOrNull()?.coerceAtLeast(1) ?: 1
    val size = request.param("size").toIntOrNull()?.coerceAtLeast(1) ?: 20
    return ((page - 1) * size + 1..minOf(total, page * size)).toList()
}

/** A search page of 10 of [total] results, with the paging fields these parsers read. */
private fun StandInServer.searchPage(request: StandInRequest, total: Int, item: (Int) -> Map<String, Any>): StandInResponse {
    val page = request.param("page").toIntOrNull()?.coerceAtLeast(1) ?: 1
    val pages = (total + 9) / 10
    return ok(mapOf("page" to page, "total_pages" to pages, "has_previous" to (page > 1), "has_next" to (page < pages),
        "items" to ((page - 1) * 10 + 1..minOf(total, page * 10)).map(item)))
}

/** Ten seconds of 8 kHz A-law (silence): enough for the player to load, play, pause and seek. */
private fun wav(): ByteArray = ByteBuffer.allocate(44 + 80_000).order(ByteOrder.LITTLE_ENDIAN).apply {
    put("RIFF".toByteArray()); putInt(36 + 80_000); put("WAVEfmt ".toByteArray())
    putInt(16); putShort(6); putShort(1); putInt(8_000); putInt(8_000); putShort(1); putShort(8)
    put("data".toByteArray()); putInt(80_000)
}.array()
