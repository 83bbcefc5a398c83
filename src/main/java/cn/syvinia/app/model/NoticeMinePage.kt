/*
 * Holds a decoded list of NoticeMine entries.
 */
package cn.syvinia.app.model

/**
 * An absent items key yields an empty list.
 */
data class NoticeMinePage(
    val items: List<NoticeMine> = emptyList()
)
