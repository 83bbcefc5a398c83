/*
 * Accepts page numbers from 1 through MAX_PAGE, inclusive.
 */
package cn.syvinia.app.repository

internal object ChinaSciencePagePolicy {
    const val MAX_PAGE = 999

    fun isValid(page: Int): Boolean = page in 1..MAX_PAGE
}
