/*
 * Builds the accessible row lists for the favorites screens: fixed group menus, a tag index with
 * per-tag counts, and filtered lists of favorite rows. Row actions are string keys such as "all",
 * "tag:<name>" and "untagged", and buildList turns such a key back into a filter through
 * matchesGroup, so the keys that buildTagHome and buildHome emit must match cases there. Each
 * favorite row gets its action from rowId and its title from a kind-based prefix. No state is kept
 * between calls.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.repository.FavoriteTagPolicy

object FavoriteItemsBuilder {
    /**
     * The fixed group keys returned here each have a matching case in matchesGroup and
     * titleForGroup.
     */
    fun buildHome(): List<AccessibleRow> {
        return listOf(
            AccessibleRow("all", "全部收藏"),
            AccessibleRow("info", "视障信息"),
            AccessibleRow("job", "招聘求职"),
            AccessibleRow("resource", "资源荟萃"),
            AccessibleRow("audio", "音频地带"),
            AccessibleRow("utility", "实用查询"),
            AccessibleRow("forum", "论坛互动")
        )
    }

    /**
     * The favorites list only chooses the detail text of the "my" row: an empty-state label when
     * there are no favorites, a browse hint otherwise.
     */
    fun buildHome(favorites: List<FavoriteItem>): List<AccessibleRow> {
        return listOf(
            AccessibleRow("my", "我的收藏", if (favorites.isEmpty()) "暂无收藏" else "按标签浏览收藏内容"),
            AccessibleRow("website-navigation", "上网导航", "浏览并收藏常用网站"),
            AccessibleRow("add-favorite", "添加收藏", "手动添加网址和名称")
        )
    }

    fun buildTagHome(favorites: List<FavoriteItem>): List<AccessibleRow> {
        // Tags from all favorites are merged, de-duplicated case-sensitively, then sorted ignoring
        // case; favorites tagged [work, news] and [news] give rows "news" (2) and "work" (1).
        val tags = favorites
            .flatMap { it.tags }
            .distinct()
            .sortedWith(String.CASE_INSENSITIVE_ORDER)
        // When no favorite has any tag, an index would only repeat the full list, so the full list
        // is returned directly.
        if (tags.isEmpty()) return buildList(favorites, "all")
        // The total counts each favorite once, while a favorite with several tags adds to several
        // tag rows below.
        val rows = mutableListOf(AccessibleRow("all", "全部收藏", "共${favorites.size}条"))
        tags.forEach { tag ->
            rows.add(AccessibleRow("tag:$tag", tag, "${favorites.count { FavoriteTagPolicy.hasTag(it.tags, tag) }}条"))
        }
        val untagged = favorites.count { it.tags.isEmpty() }
        // The untagged row appears only when at least one favorite has no tags.
        if (untagged > 0) rows.add(AccessibleRow("untagged", "未设置标签", "${untagged}条"))
        return rows
    }

    fun buildList(favorites: List<FavoriteItem>, group: String): List<AccessibleRow> {
        val filtered = favorites.filter { favorite -> matchesGroup(favorite, group) }
        // The placeholder row is marked not deletable, since no favorite stands behind it.
        if (filtered.isEmpty()) return listOf(AccessibleRow("empty", "暂无收藏", deletable = false))
        // The detail joins the subtitle and the labelled tag list, dropping blank parts; a blank
        // subtitle with tags [a, b] leaves only the two tag labels.
        return filtered.map { favorite ->
            val tagDetail = favorite.tags.takeIf { it.isNotEmpty() }
                        ?.joinToString("、") { "标签：$it" }
                        .orEmpty()
            val detail = listOf(favorite.subtitle, tagDetail)
                .filter { it.isNotBlank() }
                .joinToString("；")
            AccessibleRow(
                action = rowId(favorite),
                title = displayTitle(favorite),
                detail = detail,
                deletable = true,
                deleteTitle = "删除收藏"
            )
        }
    }

    fun rowId(favorite: FavoriteItem): String {
        // A blank id falls back to the first non-blank cloud key, then to the title, so two such
        // favorites of the same kind and source with equal titles share an id.
        val stableId = favorite.id.ifBlank { favorite.cloudItemKeys.firstOrNull { it.isNotBlank() } ?: favorite.title }
        return "favorite-${favorite.kind}-${favorite.source}-$stableId"
    }

    /**
     * Any other key, including "all", "prompt" and "tag:" keys, gets the all-favorites title.
     */
    fun titleForGroup(group: String): String = when (group) {
        "info" -> "视障信息"
        "job" -> "招聘求职"
        "resource" -> "资源荟萃"
        "audio" -> "音频地带"
        "utility" -> "实用查询"
        "forum" -> "论坛互动"
        "my" -> "我的收藏"
        "untagged" -> "未设置标签"
        else -> "全部收藏"
    }

    // Unknown groups (including "all") keep every favorite.
    private fun matchesGroup(favorite: FavoriteItem, group: String): Boolean = when (group) {
        "info" -> favorite.kind == "article" || favorite.kind == "hot-rank"
        "job" -> favorite.kind == "job"
        "resource" -> favorite.kind == "resource"
        "audio" -> favorite.kind == "audio" || favorite.kind == "voicebus-program" || favorite.kind == "radio-station" || favorite.kind == "tv-channel"
        "utility" -> favorite.kind == "stock" || favorite.kind == "prompt"
        "prompt" -> favorite.kind == "prompt"
        "forum" -> favorite.kind == "zhengdu-thread" || favorite.kind == "baoyi-thread" || favorite.kind == "aimang-thread" || favorite.kind == "tatans-thread" || favorite.kind == "dmq-thread"
        "my" -> true
        "tagless", "untagged" -> favorite.tags.isEmpty()
        else -> if (group.startsWith("tag:")) FavoriteTagPolicy.hasTag(favorite.tags, group.removePrefix("tag:")) else true
    }

    private fun displayTitle(favorite: FavoriteItem): String {
        // Radio and TV favorites show their bare title with no prefix and their own blank-title
        // fallback.
        if (favorite.kind == "radio-station" || favorite.kind == "tv-channel") {
            return favorite.title.ifBlank { "未命名电台" }
        }
        return "${prefix(favorite)}：${favorite.title.ifBlank { "未命名收藏" }}"
    }

    private fun prefix(favorite: FavoriteItem): String = when {
        favorite.kind in setOf(
            "wen-answer",
            "quick-wen-answer",
            "quick-wen",
            "yuce-tool",
            "predict_tool",
            "quickwen-answer"
        ) -> "历史收藏"
        favorite.kind == "resource" -> "资源荟萃"
        favorite.kind == "job" -> "招聘求职"
        favorite.kind == "hot-rank" -> "今日热榜"
        favorite.kind == "stock" -> "股票查询"
        favorite.kind == "prompt" -> "查AI提示词"
        favorite.kind == "dmq-thread" -> "点明圈"
        favorite.kind == "zhengdu-thread" -> "争度论坛"
        favorite.kind == "baoyi-thread" -> "保益论坛"
        favorite.kind == "aimang-thread" -> "爱盲论坛"
        favorite.kind == "tatans-thread" -> "天坦社区"
        favorite.kind == "tv-channel" -> "电视台"
        favorite.kind == "radio-station" -> "广播台"
        favorite.kind == "audio" -> "音频地带"
        favorite.kind == "voicebus-program" -> "声音巴士"
        favorite.kind == "manual-url" || favorite.kind == "wechat" || favorite.kind == "web-nav" -> "网站"
        // Articles are labelled by source, with unknown sources falling back to the general info
        // label; any kind not listed uses its subtitle, or a generic label when that is blank.
        favorite.kind == "article" -> when (favorite.source) {
            "sina-news" -> "新浪新闻"
            "zgmx" -> "中国盲协"
            "zol-news" -> "中关村新闻"
            "pengpai-news" -> "澎湃新闻"
            "ithome" -> "IT之家"
            "nvdacn" -> "NVDA中文"
            else -> "视障信息"
        }
        else -> favorite.subtitle.ifBlank { "收藏" }
    }
}
