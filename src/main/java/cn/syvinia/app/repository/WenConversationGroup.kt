/*
 * Holds one question and answer pair, either of which may be absent.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.WenChatMessage

data class WenConversationGroup(
    val id: String,
    val question: WenChatMessage?,
    val answer: WenChatMessage?,
    val messages: List<WenChatMessage>
)
