/*
 * Turns one page of global search results from a single source into accessible list rows, adding a
 * placeholder row when the page is empty and previous/next rows after the results. Row text
 * depends on the source: Bing image results join title, source, size and format; the four search
 * engines join title, source and date; every other source shows the raw title. Retry row ids embed
 * the source code, so sourceFromRetryRow can recover the source through sourceByCode when a failed
 * source's retry row is chosen.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.GlobalSearchItem
import cn.syvinia.app.model.GlobalSearchPage
import cn.syvinia.app.repository.GlobalSearchSource

object GlobalSearchRowsBuilder {
    const val PREVIOUS_ID = "global_previous"
    const val NEXT_ID = "global_next"

    fun sourceRows(page: GlobalSearchPage): List<AccessibleRow> = buildList {
        addAll(
            page.items.mapIndexed { index, item ->
                val rowId = resultRowId(page.source, item.id.ifBlank { index.toString() })
                AccessibleRow(
                    id = rowId,
                    text = when {
                        page.source ==
                            GlobalSearchSource.BING_IMAGES -> bingImageTitle(item)

                        isSearchEngine(page.source) -> searchEngineTitle(item)

                        else -> item.title
                    },
                    openable = item.id.isNotBlank() || item.url.isNotBlank() || item.routeParams.isNotBlank()
                )
            },
        )
        if (page.items.isEmpty()) {
            add(
                AccessibleRow(
                    emptyRowId(page.source),
                    when {
                        // Bilibili and Bing images are matched first and get their own messages
                        // before the general cases below.
                        page.source == GlobalSearchSource.BILIBILI -> {
                            "未找到相关哔哩哔哩视频，请更换关键词重试。"
                        }

                        page.source == GlobalSearchSource.BING_IMAGES -> {
                            "未找到相关图片，请更换关键词重试。"
                        }

                        // Sources that are neither ANYSEARCH nor a search engine get the "no
                        // content for this source" text; ANYSEARCH and the search engines get the
                        // suggestion to try other keywords.
                        page.source != GlobalSearchSource.ANYSEARCH &&
                            !isSearchEngine(page.source) -> "该来源暂无相关内容。"

                        else -> "未找到相关内容，请更换关键词重试。"
                    },
                    openable = false,
                ),
            )
        }
        // ANYSEARCH pages never get pagination rows; other sources show previous only after page 1
        // and next only when hasNext is set.
        if (page.source != GlobalSearchSource.ANYSEARCH) {
            if (page.page > 1) add(AccessibleRow(PREVIOUS_ID, "上一页"))
            if (page.hasNext) add(AccessibleRow(NEXT_ID, "下一页"))
        }
    }

    fun failureRows(source: GlobalSearchSource): List<AccessibleRow> = listOf(
        AccessibleRow(retryRowId(source), "该来源检索失败，按回车重试。"),
    )

    fun resultRowId(source: GlobalSearchSource, itemId: String): String =
        "global_result_${source.code}_$itemId"

    /**
     * removePrefix returns the input unchanged when the prefix is absent, so takeIf turns
     * non-retry ids into null; an unknown code also gives null.
     */
    fun sourceFromRetryRow(rowId: String): GlobalSearchSource? =
        rowId.removePrefix("global_retry_")
            .takeIf { it != rowId }
            ?.let(::sourceByCode)

    fun sourceByCode(code: String): GlobalSearchSource? = GlobalSearchSource.entries
        .firstOrNull { source -> source.code == code }

    private fun retryRowId(source: GlobalSearchSource): String = "global_retry_${source.code}"

    private fun emptyRowId(source: GlobalSearchSource): String = "global_empty_${source.code}"

    private fun isSearchEngine(source: GlobalSearchSource): Boolean =
        source == GlobalSearchSource.WECHAT ||
            source == GlobalSearchSource.BAIDU ||
            source == GlobalSearchSource.SO ||
            source == GlobalSearchSource.BING

    // 搜索引擎条目：标题、来源、日期以逗号拼接，空项跳过。
    private fun searchEngineTitle(item: GlobalSearchItem): String {
        return buildList {
            val title = item.title.trim()
            add(title.ifBlank { "无标题" })
            add(item.sourceName.trim().takeIf { it.isNotBlank() }?.let { "来源：$it" })
            add(item.date.trim().takeIf { it.isNotBlank() }?.let { "日期：$it" })
        }.filterNotNull().joinToString("，")
    }

    /**
     * Missing parts become null and are dropped by filterNotNull before joining, so a blank title
     * still yields "无标题".
     */
    private fun bingImageTitle(item: GlobalSearchItem): String {
        return buildList {
            add(item.title.trim().ifBlank { "无标题" })
            add(item.sourceName.trim().takeIf(String::isNotBlank)?.let { "来源：$it" })
            // Size appears only when both sides are positive: width 800 and height 600 give
            // "800x600", while a height of 0 drops it.
            add(
                item.width.takeIf { width -> width > 0 && item.height > 0 }
                    ?.let { "${it}x${item.height}" },
            )
            add(item.format.trim().takeIf(String::isNotBlank))
        }.filterNotNull().joinToString("，")
    }
}
