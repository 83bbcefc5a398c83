/*
 * Groups references under a key and title; count is a stored field, not derived from items.
 */
package cn.syvinia.app.model

data class WenReferenceGroup(
    val key: String = "",
    val title: String = "",
    val count: Int = 0,
    val items: List<WenReference> = emptyList()
)
