/*
 * Checks a search catalog against a fixed built-in layout before the app uses it. parse unwraps a
 * response envelope and passes its data to parseData. parseData reads the catalog with Gson and
 * picks the expected group and source layout by version. It then checks group order, source codes,
 * source labels, member and enabled flags against GlobalSearchSource, and the single standalone
 * entry. defaultCatalog builds the version 4 layout from the same definitions and checks it the
 * same way. Any mismatch ends in invalid(), which throws IllegalStateException.
 */
package cn.syvinia.app.repository

import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * 全局搜索分类清单解析器。
 *
 * 清单的版本、分组、来源及其顺序、标签与会员属性必须与内置定义完全一致，否则拒绝加载。
 */
internal object GlobalSearchCatalogParser {
    private val gson = Gson()
    /**
     * Only defaultCatalog reads these; a parsed catalog's group labels need only be non-blank, not
     * equal to these.
     */
    private val groupLabels = mapOf(
        "syvinia" to "视障通",
        "news" to "新闻快讯",
        "audio_resources" to "音频资源",
        "forums" to "盲人论坛",
        "search_engines" to "搜索引擎",
        "video_search" to "视频图片",
    )
    private val expectedV2 = listOf(
        "syvinia" to listOf("article", "job", "resource"),
        "news" to listOf("sina_news", "zol_news", "pengpai_news", "ithome"),
        "audio_resources" to listOf("audio", "voicebus", "broadcast"),
        "forums" to listOf("zhengdu", "baoyi", "aimang", "tatans", "dmq"),
        "search_engines" to listOf("wechat", "baidu", "so", "bing"),
    )
    /**
     * Versions 3 and 4 append a sixth group; version 4 also lists bing_images after bilibili, and
     * that order is enforced.
     */
    private val expectedV3 = expectedV2 + ("video_search" to listOf("bilibili"))
    private val expectedV4 = expectedV2 + ("video_search" to listOf("bilibili", "bing_images"))

    fun parse(element: JsonElement): GlobalSearchCatalog {
        val envelope = if (element.isJsonObject) element.asJsonObject else invalid()
        // A missing success field yields null, which also fails the `!= true` test.
        if (envelope.get("success")?.asBoolean != true) invalid()
        val data = envelope.get("data") ?: invalid()
        return parseData(data)
    }

    fun parseData(element: JsonElement): GlobalSearchCatalog {
        // A Gson exception or a null result, as from a JSON null, is turned into invalid().
        val catalog = runCatching { gson.fromJson(element, GlobalSearchCatalog::class.java) }
            .getOrNull() ?: invalid()
        val expectedGroups = when (catalog.version) {
            2 -> expectedV2
            3 -> expectedV3
            4 -> expectedV4
            else -> invalid()
        }
        // Matching sizes reject extra groups and keep catalog.groups[index] below in range.
        if (catalog.groups.size != expectedGroups.size) invalid()

        // 分组与来源的 code 都必须全局唯一
        val seen = mutableSetOf<String>()
        expectedGroups.forEachIndexed { index, (groupCode, childCodes) ->
            val group = catalog.groups[index]
            if (group.code != groupCode || group.label.isBlank()) invalid()
            // This is exact list equality, so a missing, extra or reordered code fails; for
            // example, news listing ithome before zol_news is rejected.
            if (group.children.map { it.code } != childCodes) invalid()
            // One seen set covers group and source codes, so a source that reuses a group code
            // also fails.
            if (!seen.add(group.code)) invalid()
            group.children.forEach { source ->
                val sample = GlobalSearchSource.fromCode(source.code) ?: invalid()
                if (source.label != sample.label ||
                    source.memberOnly != sample.memberOnly ||
                    source.isEnabled != sample.enabled ||
                    !seen.add(source.code)
                ) {
                    invalid()
                }
            }
        }

        // singleOrNull rejects an empty standalone list and one with two or more entries.
        val anysearch = catalog.standalone.singleOrNull() ?: invalid()
        if (anysearch.code != "anysearch" ||
            anysearch.label != "互联网聚合" ||
            !anysearch.memberOnly ||
            !anysearch.isEnabled
        ) {
            invalid()
        }
        return catalog
    }

    /**
     * The built catalog goes through toJsonTree and parseData, so the built-in definitions must
     * pass the same checks or this call throws.
     */
    fun defaultCatalog(): GlobalSearchCatalog = parseData(
        gson.toJsonTree(
            GlobalSearchCatalog(
                version = 4,
                groups = expectedV4.map { (groupCode, childCodes) ->
                    GlobalSearchCatalogGroup(
                        code = groupCode,
                        label = groupLabels.getValue(groupCode),
                        children = childCodes.map { code ->
                            val source = GlobalSearchSource.fromCode(code) ?: invalid()
                            GlobalSearchCatalogSource(
                                code = source.code,
                                label = source.label,
                                memberOnly = source.memberOnly,
                                enabled = source.enabled,
                            )
                        },
                    )
                },
                standalone = listOf(
                    GlobalSearchCatalogSource(
                        code = GlobalSearchSource.ANYSEARCH.code,
                        label = GlobalSearchSource.ANYSEARCH.label,
                        memberOnly = GlobalSearchSource.ANYSEARCH.memberOnly,
                        enabled = GlobalSearchSource.ANYSEARCH.enabled,
                    ),
                ),
            ),
        ),
    )

    /**
     * The Nothing return type lets invalid() stand in elvis operands and when branches.
     */
    private fun invalid(): Nothing =
        throw IllegalStateException("搜索分类暂时无法加载，请稍后重试。")
}
