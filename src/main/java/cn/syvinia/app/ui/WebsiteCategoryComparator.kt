/*
 * Orders web navigation categories by ascending sort value, so sorting a list with it follows that
 * field.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.WebNavigationCategory

internal class WebsiteCategoryComparator : Comparator<WebNavigationCategory> {
    override fun compare(first: WebNavigationCategory, second: WebNavigationCategory): Int =
        compareValues(first.sort, second.sort)
}
