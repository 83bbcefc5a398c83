/*
 * Holds one page of a thread listing, together with its paging counts.
 */
package cn.syvinia.app.model

data class BaoyiThreadPage(
    val page: Int = 1,
    val pageSize: Int = 10,
    val totalPage: Int = 1,
    val total: Int = 0,
    val threads: List<BaoyiThread> = emptyList(),
) {
    /**
     * False once page reaches or passes totalPage.
     */
    val hasNext: Boolean
        get() = page < totalPage
}
