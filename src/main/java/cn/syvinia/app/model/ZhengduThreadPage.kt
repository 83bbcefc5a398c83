/*
 * Holds one page of a board's thread list and its paging counters.
 */
package cn.syvinia.app.model

/**
 * 论坛版块某页的帖子列表，页码缺省按 1。
 */
data class ZhengduThreadPage(
    val page: Int = 1,
    val totalPage: Int = 1,
    val threads: List<ZhengduThread> = emptyList(),
) {
    val hasNext get() = page < totalPage
}
