// Stand-in: the cloud favorites of the main backend (/api/v1/): list, save (by item key), edit,
// delete and the tags in use, kept in memory per signed-in member (memberOf); and 上网导航
// (web_nav.asp), a small catalog for members. Plain state, not the backend's data or rules.
package cn.syvinia.standin

import java.text.SimpleDateFormat
import java.util.Date

internal fun StandInServer.favoriteEndpoints() {
    val saved = mutableMapOf<Int, MutableMap<String, MutableMap<String, String>>>()
    val fields = listOf("item_key", "title", "url", "route_name", "route_params", "item_type", "item_id", "source", "tags")
    fun favorites(path: String, answer: (MutableMap<String, MutableMap<String, String>>, StandInRequest) -> StandInResponse) =
        route("/api/v1/$path") { request ->
            val member = memberOf(request) ?: return@route fail("请先登录会员。")
            synchronized(saved) { answer(saved.getOrPut(member.id) { linkedMapOf() }, request) }
        }
    favorites("favorite_list.asp") { items, _ -> ok(mapOf("items" to items.values.toList())) }
    favorites("favorite_save.asp") { items, request ->
        val key = request.param("item_key")
        val created = items[key]?.get("created_at") ?: SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        items[key] = (fields.associateWith(request::param) + ("created_at" to created)).toMutableMap()
        ok(mapOf("saved" to true, "item_key" to key))
    }
    favorites("favorite_edit.asp") { items, request ->
        val item = items[request.param("item_key")] ?: return@favorites fail("收藏不存在或已删除。")
        listOf("title", "url", "tags").forEach { item[it] = request.param(it) }
        ok(mapOf("item" to item))
    }
    favorites("favorite_delete.asp") { items, request -> ok(mapOf("removed" to (items.remove(request.param("item_key")) != null))) }
    favorites("favorite_tags.asp") { items, _ ->
        ok(mapOf("items" to items.values.flatMap { it["tags"].orEmpty().split(',') }.filter { it.isNotBlank() }.distinct()))
    }
    route("/api/v1/web_nav.asp") { request ->
        memberOf(request) ?: return@route fail("请先登录会员。")
        fun site(id: String, name: String, url: String, sort: Int, enabled: Boolean = true) =
            mapOf("id" to id, "name" to name, "url" to url, "sort" to sort, "enabled" to enabled)
        ok(mapOf("version" to 1, "categories" to listOf(
            mapOf("id" to "tools", "name" to "实用工具", "sort" to 2, "items" to listOf(
                site("map", "地图", "https://map.example.cn/", 2), site("weather", "天气", "https://weather.example.cn/", 1),
            )),
            mapOf("id" to "news", "name" to "新闻资讯", "sort" to 1, "items" to listOf(
                site("daily", "每日新闻", "https://news.example.cn/", 1), site("old", "旧站", "https://old.example.cn/", 2, false),
            )),
        )))
    }
}
