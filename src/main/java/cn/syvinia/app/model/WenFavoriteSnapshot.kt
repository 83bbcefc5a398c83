/*
 * A saved favorite with a title, time, an optional single message and a message list, all
 * defaulting to empty.
 */
package cn.syvinia.app.model

data class WenFavoriteSnapshot(
    val id: String = "",
    val title: String = "",
    val message: WenChatMessage? = null,
    val messages: List<WenChatMessage> = emptyList(),
    val createdAt: Long = 0L
)
