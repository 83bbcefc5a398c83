/*
 * Decides whether a list page shows previous and next controls. Next also appears for a full page
 * without hasNext, for example 20 items with pageSize 20.
 */
package cn.syvinia.app.ui

object VoiceBusPaginationRules {
    fun hasFooter(
        page: Int,
        hasNext: Boolean,
        itemCount: Int,
        pageSize: Int
    ): Boolean = showPrevious(page) || showNext(hasNext, itemCount, pageSize)

    fun showPrevious(page: Int): Boolean = page > 1

    fun showNext(hasNext: Boolean, itemCount: Int, pageSize: Int): Boolean =
        hasNext || itemCount >= pageSize
}
