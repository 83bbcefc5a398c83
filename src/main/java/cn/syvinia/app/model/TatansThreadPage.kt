/*
 * Holds one page of a thread list; hasNext compares page against totalPage.
 */
package cn.syvinia.app.model

data class TatansThreadPage(
    val page: Int = 1,
    val totalPage: Int = 1,
    val threads: List<TatansThread> = emptyList()
) {
    val hasNext: Boolean get() = page < totalPage
}
