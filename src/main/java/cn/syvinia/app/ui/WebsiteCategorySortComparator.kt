/*
 * Orders navigation items in ascending order of their sort field, using compareValues, which ranks
 * null before any non-null value.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.WebNavigationItem

/**
 * NativeListActivity 网站大全分类排序比较器。
 */
internal class WebsiteCategorySortComparator : Comparator<WebNavigationItem> {
    override fun compare(first: WebNavigationItem, second: WebNavigationItem): Int {
        return compareValues(first.sort, second.sort)
    }
}
