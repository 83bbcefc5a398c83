/*
 * Shows previous after page 1 and next when a page comes back full, for example 20 of 20. The
 * footer appears if either shows.
 */
package cn.syvinia.app.ui

object PaginationRules {
    const val PAGE_SIZE = 20

    fun showPrevious(page: Int): Boolean = page > 1

    fun showNext(itemCount: Int, pageSize: Int = PAGE_SIZE): Boolean = itemCount >= pageSize

    fun hasFooter(page: Int, itemCount: Int, pageSize: Int = PAGE_SIZE): Boolean =
        showPrevious(page) || showNext(itemCount, pageSize)
}
