/*
 * One page of search results; hasPrevious turns true from page 2 onward.
 */
package cn.syvinia.app.model

data class TcmSearchPage(
    val type: String,
    val query: String,
    val page: Int,
    val size: Int,
    val total: Int,
    val hasNext: Boolean,
    val disclaimer: String,
    val items: List<TcmItem>,
) {
    val hasPrevious: Boolean get() = page > 1
}
